/*
 * Holds the profile read from the server and the one-field body used to change the nickname.
 */
package cn.pelletec.homeworkjudge.network;

public final class UserModels {
    private UserModels() {
    }

    /**
     * avatarUrl is a path under the base URL (see AppApiClient.absoluteUrl), or null with no
     * avatar.
     */
    public static final class UserProfile {
        private String uid;
        private String nickname;
        private String email;
        private String avatarUrl;

        public String getUid() {
            return uid == null ? "" : uid;
        }

        public String getNickname() {
            return nickname == null ? "" : nickname;
        }

        public String getEmail() {
            return email == null ? "" : email;
        }

        public String getAvatarUrl() {
            // Unlike the other getters, this one passes null through instead of turning it into an
            // empty string.
            return avatarUrl;
        }
    }

    static final class NicknameRequest {
        /**
         * The nickname is sent exactly as given, including null or empty; nothing here checks it.
         */
        private final String nickname;

        NicknameRequest(String nickname) {
            this.nickname = nickname;
        }
    }
}
