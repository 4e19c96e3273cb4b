package portal.stub;

/** Doctor, hospital and pharmacy sign-in and registration. */
final class RoleEndpoints {
    private RoleEndpoints() {
    }

    static void register() {
    }
}
