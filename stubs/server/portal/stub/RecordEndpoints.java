package portal.stub;

/** The patient's records, chat and the remaining syncs. */
final class RecordEndpoints {
    private RecordEndpoints() {
    }

    static void register() {
    }
}
