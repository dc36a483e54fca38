import org.junit.After;

/** A test that starts the phone: the MIDlet it runs is closed after each test. */
public abstract class PhoneTest {
    protected Phone phone;

    @After
    public void stop() throws Exception {
        // Each test must assign phone, or this throws a NullPointerException.
        phone.stop();
    }
}
