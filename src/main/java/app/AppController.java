package app;

import android.app.Application;

/**
 * The application object (android:name="app.AppController" in the manifest). It keeps itself and
 * one shared DataSaving so classes without a context of their own, such as
 * WebRequestHandlerInstance, can read the stored preferences.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private static DataSaving dataSaving;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        dataSaving = new DataSaving();
    }

    /**
     * The running application; null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public static synchronized DataSaving getDataSaving() {
        if (dataSaving == null) {
            dataSaving = new DataSaving();
        }
        return dataSaving;
    }
}
