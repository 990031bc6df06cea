package run;

import com.lorbetia.game.and.SplashActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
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

    /** Starts the app at its splash and moves it on to the game screen; gives the engine. */
    protected EgretNativeAndroid startGame() {
        driver.launch(SplashActivity.class);
        EgretNativeAndroid engine = driver.runToGame();
        driver.run(100);
        return engine;
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
