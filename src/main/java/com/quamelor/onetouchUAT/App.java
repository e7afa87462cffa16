/*
 * Sets up app-wide security and networking for every screen. onCreate builds a Volley queue whose
 * TLS accepts only a certificate bundled as a raw resource, and records a first jailbreak result.
 * The activity callbacks mark each window secure and track the last resumed activity in
 * currentActivity, which the process-level handlers and every error dialog depend on. On each
 * process resume it runs local root, signature and jailbreak checks, then asks Play Integrity for
 * a token that PlayIntegrityTask posts to a server. Any failed verdict ends in showErrorDialog,
 * whose only button exits the process.
 */
package com.quamelor.onetouchUAT;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.justmobile.kurnia.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

import dialog.AppDialog;
import dialog.AppDialogListener;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import security.JailbreakCheck;
import security.RootCheck;


public class App extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    public static App instance;
    /**
     * Static so it can be read without the instance; set on process ON_STOP and cleared on
     * ON_START.
     */
    public static boolean inBackground;
    public RequestQueue requestQueue;
    /**
     * Last activity that reached onResume; the shown code never clears it, so it keeps pointing at
     * a finished activity until another one resumes.
     */
    public static Activity currentActivity;
    public Context appContext;
    /**
     * Parsed from a string resource in onCreate and passed as the cloud project number; a
     * non-numeric resource makes onCreate throw NumberFormatException.
     */
    public Long productNumber;
    /**
     * Written in onCreate and again on every process resume; the delayed recheck in
     * PlayIntegrityTask reads whatever value is stored at that moment.
     */
    public boolean jailbroken;


    /*-------------------------------------------------- Main Methods --------------------------------------------------*/
    public static synchronized App getInstance() {

        // The lock only covers this read; onCreate writes instance without it.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Application itself, later used to create the IntegrityManager.
        appContext = this;
        // Registering here makes this object receive every activity's callbacks, which is how
        // FLAG_SECURE and currentActivity apply to all screens without per-activity code.
        registerActivityLifecycleCallbacks(this);
        instance = this;
        // The annotated methods below follow the whole process, not one activity: ON_START fires
        // when the first activity starts and ON_STOP after the last one stops.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        System.out.println("deviceid===App"+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        // For Play Integrity verify certificate
        productNumber =Long.parseLong(getString(R.string.prono));

        // If any step throws, for example an unreadable certificate resource, the error is only
        // printed and requestQueue stays null, so addToRequestQueue later falls back to a default
        // queue.
        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // This certificate becomes the only trust anchor for the queue built below.
            InputStream caInput = new BufferedInputStream(getResources().openRawResource(R.raw.julypro));
            Certificate ca = cf.generateCertificate(caInput);
            caInput.close();
            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with nulls creates an empty in-memory keystore, which must happen before
            // setCertificateEntry can be called.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The factory sees only the bundled certificate, so any server chain that does not
            // lead to it fails the handshake for requests on this queue.
            tmf.init(keyStore);
            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom uses
            // the default source.
            context.init(null, tmf.getTrustManagers(), null);

            //Pinning enabled
            SSLSocketFactory sslSocketFactory = context.getSocketFactory();
            // No URL rewriter is given, and every HTTPS connection made by this queue uses the
            // pinned socket factory.
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(null,sslSocketFactory));

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Starting value only; onResume recomputes it before each check.
        jailbroken= JailbreakCheck.isJailbroken(this);
    }

    /*-------------------------------------------------- Inner Classes and Interfaces --------------------------------------------------*/


    public <T> void addToRequestQueue(Request<T> req) {
        // The lazily created queue uses platform default trust, not the bundled certificate, and
        // is reached only when the setup in onCreate failed.
        if (requestQueue == null) {

            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        requestQueue.add(req);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Set at creation, before content is shown. It blocks screenshots and screen recording and
        // hides the window content in the recents list.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);//To stop Screen shot and record
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        // Each time any activity resumes, the view with id customSplash is removed from its
        // content frame.
        FrameLayout view = activity.findViewById(android.R.id.content);
        view.removeView(currentActivity.findViewById(R.id.customSplash));
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    //redirect to MainActivity whenever the app goes to background from a user screen
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {

        inBackground = true;
        // Matches by simple class name, ignoring case, so renaming one of these activities
        // silently stops the redirect for it.
        if (currentActivity.getClass().getSimpleName().equalsIgnoreCase("MeActivity")
                || currentActivity.getClass().getSimpleName().equalsIgnoreCase("ProfileActivity")
                || currentActivity.getClass().getSimpleName().equalsIgnoreCase("MyPolicyActivity")
                || currentActivity.getClass().getSimpleName().equalsIgnoreCase("MotorPoliciesActivity")
                || currentActivity.getClass().getSimpleName().equalsIgnoreCase("PAPoliciesActivity")) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP drops any activities above an existing MainActivity; the current activity
            // is also finished explicitly.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            currentActivity.finish();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {

        inBackground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {

        //check rooted dialog
        jailbroken = JailbreakCheck.isJailbroken(this);
        // Short-circuit order: the signature is checked only if isRooted is false, and the Play
        // Integrity request is made only when all three local checks pass.
        if (isRooted()||!checkAppSignature(getApplicationContext())||jailbroken) {
            showErrorDialog(currentActivity, (getResources().getString(R.string.jailbrokenmsg)));

        }else {
            //Create an instance of a manager.
            com.google.android.play.core.integrity.IntegrityManager integrityManager = com.google.android.play.core.integrity.IntegrityManagerFactory.create(appContext);
            //Request the integrity token by providing a nonce.
            Task<com.google.android.play.core.integrity.IntegrityTokenResponse> integrityTokenResponse =
                    integrityManager.requestIntegrityToken(
                            IntegrityTokenRequest.builder()
                                    .setCloudProjectNumber(productNumber)
                                    .setNonce(getString(R.string.nonce))
                                    .build());
            // Task listeners run on the main thread by default; the token is handed to
            // PlayIntegrityTask so the network call happens on a worker thread.
            integrityTokenResponse.addOnSuccessListener(response -> {
                String token = response.token();
                PlayIntegrityTask playIntegrityAsyncTask = new PlayIntegrityTask(token);
                playIntegrityAsyncTask.execute();
            }).addOnFailureListener(e -> {
                System.out.println("error"+e.getMessage());
                showErrorDialog(currentActivity, getResources().getString(R.string.jailbrokenmsg));
            });
        }
    }

    /**
     * The dialog cannot be cancelled or dismissed by touching outside it; its only way out is OK,
     * which terminates the process.
     */
    public final void showErrorDialog(Context context, String message) {

        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.title = context.getString(R.string.err_warning);
        builder.message = message;
        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;
        String button1String = context.getString(R.string.ok);
        builder.okListener = new AppDialogListener() {
            @Override
            public void onClick(AppDialog dialog) {
                dialog.alertDialog.dismiss();

                // If api level is equal or greater than LOLLIPOP then remove from recent
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                            .killBackgroundProcesses(context.getPackageName());
                    System.out.println("killed");
                    System.out.println("finishAndRemoveTask");
                } else {
                    System.out.println("finish");
                }

                System.exit(0);

            }
        };
        builder.okText = button1String;
        builder.build().show();

    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread. The result is
     * either a one-element array holding the deviceIntegrity JSON text or a two-element
     * ["Message", text] array, but hasError alone decides which path onPostExecute takes.
     */
    public class PlayIntegrityTask extends AsyncTask<String, Integer,
            String[]> {
        public String token;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the worker's writes
         * visible to the main thread.
         */
        public boolean hasError = false;

        public PlayIntegrityTask(String token) {
            this.token = token;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public String[] doInBackground(String... strings) {
            String playIntegrityString[] = null;

            try {
                // Use the platform's default trust managers
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Unlike the pinned Volley queue, this verification call trusts the platform CA
                // store.
                sslContext.init(null, null, null);
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                // The default factory initialised with a null keystore yields the system X509
                // manager first, which OkHttp needs alongside the socket factory.
                clientBuilder.sslSocketFactory(sslSocketFactory, (X509TrustManager) tmf.getTrustManagers()[0]);

                // Set connect, write, and read timeouts (in seconds)
                clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
                clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
                clientBuilder.readTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = clientBuilder.build();
                 // The body sent is just an empty JSON object; the token travels in the
                 // Integrity-Token header.
                 JSONObject mainObj = new JSONObject();

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), mainObj.toString());
                okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                builder.addHeader("Package-Name", "com.justmobile.kurnia");
                builder.addHeader("Integrity-Token", token);
                builder.method("POST", requestBody);
                builder.url(getString(R.string.playintegrity));
                okhttp3.Request req = builder.build();
                System.out.println("com.justmobile.kurnia");
                System.out.println("mintegrityToken=========App" + token);
                System.out.println("url=========" + getString(R.string.playintegrity));
                Response response = client.newCall(req).execute();
                System.out.println("response=========" + response);

                // Check the response
                int code = response.code();
                // Any status outside 200 to 299 is handled as a failed verdict.
                if (code >= 200 && code < 300) {
                    ResponseBody resBody = response.body();
                    Log.d("TAG", "resBody play integrity" + resBody);

                    if (resBody != null) {
                        try {
                            String responseBodyString = resBody.string();
                            System.out.println("responseBodyString***" + responseBodyString);

                            JSONObject jsonResponse = new JSONObject(responseBodyString);
                            // A top-level "error" key from the server counts as failure regardless
                            // of the rest of the payload.
                            if (jsonResponse.has("error")) {
                                hasError = true;
                                playIntegrityString = new String[]{"Message", getResources().getString(R.string.jailbrokenmsg)};
                            } else {
                                System.out.println("deviceIntegrity" + jsonResponse.getJSONObject("tokenPayloadExternal").has("deviceIntegrity"));
                                // A missing deviceIntegrity sets hasError but does not stop here;
                                // getJSONObject below then throws JSONException, which the outer
                                // catch turns into the error array.
                                if (!jsonResponse.getJSONObject("tokenPayloadExternal").has("deviceIntegrity")) {
                                    hasError = true;

                                }

                                jsonResponse.toString(4);
                                resBody.close();
                                playIntegrityString = new String[]{jsonResponse.getJSONObject("tokenPayloadExternal").getJSONObject("deviceIntegrity").toString()};
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            hasError = true;
                            resBody.close();
                            playIntegrityString = new String[]{"Message", getResources().getString(R.string.jailbrokenmsg)};

                        }
                    } else {
                        hasError = true;
                        playIntegrityString = new String[]{"Message", getResources().getString(R.string.jailbrokenmsg)};
                    }
                } else {
                    // Handle unsuccessful response
                    hasError = true;
                     playIntegrityString = new String[]{"Message", getResources().getString(R.string.jailbrokenmsg)};
                }
            } catch (Exception e) {
                hasError = true;
                System.out.println(e.getMessage() + "exception message play integrity");
                e.printStackTrace();
                playIntegrityString = new String[]{"Message", getResources().getString(R.string.jailbrokenmsg)};
            }

            // Every path assigns the array before returning, including both catch blocks.
            return playIntegrityString;
        }

        @Override
        public void onPostExecute(String[] s) {
            super.onPostExecute(s);
            if (s != null) {
                System.out.println("hasError" + hasError);
                if (hasError) {
                    System.out.println("hasError if" + hasError);
                    showErrorDialog(currentActivity, getResources().getString(R.string.jailbrokenmsg));
                } else {
                    String tokenPayloadExternal = s[0];
                    // Plain substring tests on the JSON text. For example, text containing only
                    // MEETS_BASIC_INTEGRITY and MEETS_DEVICE_INTEGRITY gives strong_Integrity
                    // false, so the else branch shows the dialog.
                    boolean device_Integrity = tokenPayloadExternal.contains("MEETS_DEVICE_INTEGRITY");
                    boolean basic_Integrity = tokenPayloadExternal.contains("MEETS_BASIC_INTEGRITY");
                    boolean strong_Integrity = tokenPayloadExternal.contains("MEETS_STRONG_INTEGRITY");
                    System.out.println("isdevice" + device_Integrity + basic_Integrity + strong_Integrity);
                    // All three verdicts are required; basic plus device integrity alone is
                    // rejected.
                    if (device_Integrity && basic_Integrity && strong_Integrity) {
                        // Created on the main thread inside onPostExecute, so the Handler posts to
                        // the main looper. After 100 ms it reruns the root and signature checks
                        // but reuses the stored jailbroken value instead of recomputing it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isRooted() || !checkAppSignature(getApplicationContext()) || jailbroken) {
                                    showErrorDialog(currentActivity, (getResources().getString(R.string.jailbrokenmsg)));
                                }
                            }
                        }, 100);

                    } else {
                        showErrorDialog(currentActivity, getResources().getString(R.string.jailbrokenmsg));
                        //Device does not meet all integrity verdicts
                    }
                }
            }
            else {
                System.out.println("errr"+s);
                showErrorDialog(currentActivity, getResources().getString(R.string.jailbrokenmsg));
            }
        }
    }

    public class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
            // Accept all clients
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
            // Accept all servers
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Hashes each signing certificate and returns true on the first match with the embedded Base64
     * value. No match, no signatures or any exception gives false.
     */
    private boolean checkAppSignature(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            for (Signature signature : packageInfo.signatures) {
                byte[] signatureBytes = signature.toByteArray();

                // "SHA" resolves to SHA-1, giving a 20-byte digest that Base64 encodes to 28
                // characters.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT appends a line break, which is why the comparison trims the
                // string.
                final String currentSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                //Use Log.d to see signature string
                Log.d("REMOVE_ME", "Include this string as a value for SIGNATURE:"
                        + currentSignature);
                //compare signatures
                if (("oQn3yBbJnNjub/+M6txujIRN/j8=").equals(currentSignature.trim())) {
                    return true;
                }
            }

        } catch (Exception ex) {

        }

        return false;
    }

    /**
     * Returns true at the first positive test: test keys, an su binary or root manager app, then
     * su on PATH. Otherwise it checks running services and finally Build.TAGS, returning false
     * only when all are negative.
     */
    private boolean isRooted() {

        if (RootCheck.hasTestKeys()) {
            return true;
        }

        if (RootCheck.hasSuBinary() || RootCheck.hasRootManagerApp(getApplicationContext())) {
            return true;
        }

        // SU checker
        String path = System.getenv("PATH");
        boolean suFound = false;
        if (path != null) {
            // For example PATH "/sbin:/system/bin" checks /sbin/su and /system/bin/su, stopping at
            // the first that exists.
            String[] pathArr = path.split(File.pathSeparator);
            for (String p : pathArr) {
                if (new File(p, "su").exists()) {
                    suFound = true;
                    break;
                }
            }
        }

        // SU checker not found
        if (!suFound) {
            final int COUNT = 300;
            boolean processFound = false;
            List<ActivityManager.RunningServiceInfo> processes =
                    ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(COUNT);
            if (processes != null) {
                for (int i = 0; i < processes.size(); i++) {
                    String name = processes.get(i).process;
                    // The loop keeps running after a match, but the flag only ever changes from
                    // false to true.
                    if (name.contains("supersu") || name.contains("superuser")) {
                        processFound = true;
                    }
                }
            }

            // Superuser Process not found
            if (!processFound) {
                String cloakingFile = Build.TAGS;
                // Build.TAGS not be test-keys
                if (cloakingFile == null || !cloakingFile.contains("test-keys")) {
                    return false;
                }
            }
        }

        // Reached when su was found on PATH, a superuser process was seen, or TAGS contains
        // test-keys.
        return true;
    }


}
