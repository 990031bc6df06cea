package run;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Each test starts from fresh singletons, with the stand-in server up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    protected AppDriver driver;

    @Before
    public void startServer() throws Exception {
        AppDriver.resetSingletons();
        server = StandInServer.start();
        driver = new AppDriver();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
