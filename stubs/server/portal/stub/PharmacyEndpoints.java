package portal.stub;

/** Pharmacies, their products and adding to the cart. */
final class PharmacyEndpoints {
    private PharmacyEndpoints() {
    }

    static void register() {
    }
}
