package ca.MidaVik.UDPClient;

/**
 * The outcome of a test, following a three state reasoning.
 */
public enum TestStatus {
    TEST_PASSED,
    TEST_UNDECIDED,
    TEST_FAILED
}
