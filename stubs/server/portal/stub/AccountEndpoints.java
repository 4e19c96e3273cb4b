package portal.stub;

/** The patient's cart, orders, histories and password. */
final class AccountEndpoints {
    private AccountEndpoints() {
    }

    static void register() {
    }
}
