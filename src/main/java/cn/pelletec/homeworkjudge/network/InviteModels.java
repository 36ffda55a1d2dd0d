/*
 * Gson type for one invite code, as returned by both the list and the generate endpoints.
 */
package cn.pelletec.homeworkjudge.network;

public final class InviteModels {
    private InviteModels() {
    }

    public static final class InviteCodeItem {
        private String code;
        private boolean used;
        /**
         * The expiry is kept as the server's raw string, and the getter turns a missing one into
         * "". An absent used flag stays false.
         */
        private String expireTime;

        public String getCode() {
            return code == null ? "" : code;
        }

        public boolean isUsed() {
            return used;
        }

        public String getExpireTime() {
            return expireTime == null ? "" : expireTime;
        }
    }
}
