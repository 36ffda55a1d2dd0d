// Stand-in for the e-mail that carries a code: it prints the code and the address on the console.
package stubs;

final class CodeMailer {
    void send(String email, String code) {
        System.out.println("[stub mail] code " + code + " sent to " + email);
    }
}
