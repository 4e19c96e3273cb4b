package portal.stub;

/** Contact card, admin sign-in and the update check. */
final class EntryEndpoints {
    private EntryEndpoints() {
    }

    static void register() {
    }
}
