package portal.stub;

/** Investigation groups, sub-groups, centres and payments. */
final class InvestigationEndpoints {
    private InvestigationEndpoints() {
    }

    static void register() {
    }
}
