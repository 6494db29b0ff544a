/*
 * Shows the splash for two seconds, then prepares the user session and chooses the next screen. A
 * saved non-empty token skips the login form: the context chain from Login runs with Splash's own
 * handler. On success the app goes to Home; on a context error it falls back to Login. Without a
 * token it opens Login directly.
 */
package com.velsatro.vmobile.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.helper.NetworkHelper;

public class Splash extends ActivityBase{
	public Login.OnCompleteContextTasks onCompleteContextTasks;
	private TextView txtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        setContentView(R.layout.splash);
        txtMessage = (TextView) findViewById(R.id.splash_message);
        
        initApp();
    }
    
    private void initApp() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Back during the delay has finished the splash, so nothing more is opened.
                if (isFinishing())
                    return;
                txtMessage.setText(null);
                UserSession.getInstance().init(getApplicationContext());

                getUserCredentials();
            }
        };

        // 2 * 1000 = 2000 ms before the session is set up and the next screen is chosen.
        getHandler().postDelayed(runnable, 2 * 1000);
    }
    
    /**
     * Only a saved token that is non-null and non-empty counts as a saved session.
     */
    private void getUserCredentials() {
		UserCredentials user = UserSession.getInstance().getUserCredentials();
		if (user != null && user.getToken() != null && user.getToken().length() > 0) {
			
			// The Login instance serves only to run getContextTask, so the handler goes on its
			// public field first; that field is where the context and parameter callbacks report.
			Login lg = new Login();
			lg.onCompleteContextTasks = getOnCompleteContextTasks();
			if (!NetworkHelper.isOnline(this)) {
				// Offline, only a toast is shown and no further screen is opened.
				Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
			} else {
				final AsyncTask<?, ?, ?> service = lg.getContextTask(user);
				showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						service.cancel(true);
					}
				});
			}
		} else {
			showLogin();
		}
	}
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    private void showLogin() {
		Intent intent = new Intent(Splash.this, Login.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The notification flag is forwarded to Home only when this screen received it as true.
	 */
	private void showHome() {
		hideActionBar();
		Intent intent = new Intent(this, Home.class);
		boolean should = getIntent().getBooleanExtra(Constant.ItentParams.SHOULD_PROCESS_NOTIFICATION, false);
    	
    	if(should)
			intent.putExtra(Constant.ItentParams.SHOULD_PROCESS_NOTIFICATION, true);
		
		startActivity(intent);
		overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
		finish();
	}
	
	/**
	 * Every context error closes the dialog, shows the message if there is one, and then opens
	 * Login, so a saved session that fails goes back to the form.
	 */
	private Login.OnCompleteContextTasks getOnCompleteContextTasks() {
		return new Login.OnCompleteContextTasks() {

			@Override
			public void onContextError(String errorMsg) {
				hideProgressDialog();
				if (errorMsg != null)
					Toast.makeText(Splash.this, errorMsg, Toast.LENGTH_LONG).show();
				showLogin();
			}

			@Override
			public void onGetSysParamsCompleted(Boolean complete) {
				hideProgressDialog();
				if (complete) {
					showHome();
				}
			}
		};
	}
}
