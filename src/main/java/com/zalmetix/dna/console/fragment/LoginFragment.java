/*
 * Collects server address, user name and password, and signs in on a background thread. A login
 * tap starts a thread running signIn, which validates the fields and normalizes the address. It
 * then builds a Session whose listener decides whether to open the console. View changes from that
 * thread go through mHandler so they run on the UI thread. Address and user name are stored in the
 * "DNA" preferences only after a permitted login and are reloaded on a fresh start.
 */
package com.zalmetix.dna.console.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.activity.DNAConsoleDualPaneExtentionActivity;
import com.zalmetix.dna.console.beans.Session;
import com.zalmetix.dna.console.utils.AccessRights;
import com.zalmetix.dna.console.utils.ServerInteraction;
import com.zalmetix.library.common.activity.LoggingActivity;
import com.zalmetix.library.common.fragment.LoggingFragment;
import com.zalmetix.library.common.util.ActivityUtils;
import com.zalmetix.library.common.util.ToastUtils;
import com.zalmetix.library.common.util.ViewUtils;
import com.zalmetix.library.view.LabeledEditText;

import java.net.URI;
import java.net.URISyntaxException;

public class LoginFragment extends LoggingFragment
{
    private LabeledEditText mServer;
    private LabeledEditText mUsername;
    private LabeledEditText mPassword;
    private View mLogin;
    private ProgressBar mProgressBar;
    /**
     * Created in onCreateView on the main thread, so the runnables it posts run there.
     */
    private Handler mHandler;
    /**
     * False until the first password edit; the watcher uses it to discard any text already in the
     * field.
     */
    private boolean mEnteredPasswordInThisSession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mHandler = new Handler();
        mServer = view.findViewById(R.id.server);
        mUsername = view.findViewById(R.id.username);
        mPassword = view.findViewById(R.id.password);
        mLogin = view.findViewById(R.id.login);
        mProgressBar = view.findViewById(R.id.progressBar);
        View settings = view.findViewById(R.id.settings);

        // Runs only on a first creation, so after recreation the stored values do not overwrite
        // the restored state.
        if (savedInstanceState == null)
        {
            loadFieldsFromSharedPrefs(getActivity());
        }

        mPassword.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // on the first change, keep only the newly inserted characters
                if (!mEnteredPasswordInThisSession)
                {
                    // The flag is set before setText because setText fires this watcher again, and
                    // with the flag already true that nested call does nothing. Example: with
                    // "secret" in the field and "a" typed at the end, start is 6 and count is 1,
                    // so the field becomes "a".
                    String newTextSequence = s.subSequence(start, start + count).toString();
                    mEnteredPasswordInThisSession = true;
                    mPassword.setText(newTextSequence);
                    mPassword.setSelection(newTextSequence.length()); // move the cursor to the end
                }

            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        mLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sign-in runs off the main thread. On an invalid request the login button is
                // re-enabled so the user can retry.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            signIn();
                        }
                        catch (ServerInteraction.InvalidRequestException e)
                        {
                            Log.e(e);
                            manageViewsOnServerResponse();
                            ToastUtils.showToast(getActivity(), R.string.unknownErrorOccuredWhileSigningInPleaseTryAgain, 8000);
                        }
                    }
                }.start();
            }
        });
        settings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogFragment settingsFragment = new SettingsDialogFragment();
                settingsFragment.show(getActivity().getSupportFragmentManager(), "SettingsDialogFragment");
            }
        });

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Wipes the password on every pause, so it is not left in the field when the user returns.
        clearPassword();
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public boolean onBack()
    {
        getActivity().finish();
        return true;
    }

    private void clearPassword()
    {
        mPassword.setText("");
    }

    @Nullable
    private String getServerAddress(String server)
    {
        if ((server != null) && !server.equals(""))
        {
            if (URLUtil.isNetworkUrl(server))
            {
                return server;
            }
            else
            {
                try
                {
                    //trying to map server address to valid URI
                    URI uri = new URI("my://" + server);
                    // A parse can succeed yet give no host; that case is turned into the same
                    // failure so it also returns null.
                    if (uri.getHost() == null)
                    {
                        throw new URISyntaxException(uri.toString(), "URI is invalid");
                    }
                }
                catch (URISyntaxException e)
                {
                    Log.e(e);
                    return null;
                }
                return "http://" + server;
            }
        }
        return null;
    }

    private void signIn() throws ServerInteraction.InvalidRequestException
    {
        String name = mUsername.getText().toString();
        String password = mPassword.getText().toString();
        // These checks return before any view change, so the login button stays enabled on these
        // errors.
        if (name.isEmpty() || password.isEmpty())
        {
            ToastUtils.showToast(getActivity(), R.string.wrongUsernameOrPassword, Toast.LENGTH_LONG);
            return;
        }

        String serverAddress = getServerAddress(mServer.getText().toString());
        if (serverAddress == null)
        {
            ToastUtils.showToast(getActivity(), R.string.invalidServerURL, Toast.LENGTH_LONG);
            return;
        }

        // The stored server key is sent along with the credentials; the password itself is never
        // written to preferences.
        SharedPreferences prefs = getActivity().getSharedPreferences("DNA", Context.MODE_PRIVATE);
        String key = prefs.getString("serverKey", "");
        // Shows progress and disables login before the request starts; every callback path below
        // re-enables it.
        manageViewsOnServerRequest();
        //noinspection ResultOfObjectAllocationIgnored
        new Session(new Session.OnAuthenticationListener((LoggingActivity) getActivity())
        {
            @Override
            public void onSuccess()
            {
                // Restored first, so each early return below leaves the button usable.
                manageViewsOnServerResponse();
                if (Session.getInstance() == null)
                {
                    return;
                }
                String version = Session.getInstance().getVersion();
                if ((version == null) || version.equals(""))
                {
                    ToastUtils.showToast(getActivity(), R.string.webserverIsOutOfDatePleaseUpdateYourServerInstallation, 8000);
                    return;
                }
                int rights = Session.getInstance().getAccessRights();
                // At least one of the four rights bits must be set; for example, a mask with only
                // the alerting bit passes.
                if (((rights & AccessRights.ACCESS_USER_DATA.getValue()) == 0)
                        && ((rights & AccessRights.ACCESS_HARDWARE.getValue()) == 0)
                        && ((rights & AccessRights.ACCESS_SOFTWARE.getValue()) == 0)
                        && ((rights & AccessRights.ACCESS_ALERTING.getValue()) == 0))
                {
                    ToastUtils.showToast(getActivity(), R.string.youNeedAccessToAtLeastOneVisibleComponentForConsoleToRun, 8000);
                    return;
                }
                // Saved only after every check passes, so a rejected login keeps the previously
                // stored address and name.
                saveFieldsToSharedPrefs(getActivity());
                Intent intent = new Intent(getActivity(), DNAConsoleDualPaneExtentionActivity.class);
                intent.setAction(MenuFragment.class.getCanonicalName() + "|" + ServerInfoFragment.class.getCanonicalName());
                startActivity(intent);
            }

            @Override
            public void onFailure(final int error, final String details)
            {
                // The base listener's handling runs first, then the login button is re-enabled.
                super.onFailure(error, details);
                manageViewsOnServerResponse();
            }
        }, serverAddress, name, password, key);
    }

    private void loadFieldsFromSharedPrefs(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("DNA", Context.MODE_PRIVATE);
        // Missing keys load as empty fields; the password is never loaded.
        mServer.setText(prefs.getString("serverAddress", ""));
        mUsername.setText(prefs.getString("loginName", ""));
    }

    private void saveFieldsToSharedPrefs(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("DNA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("serverAddress", mServer.getText().toString());
        editor.putString("loginName", mUsername.getText().toString());
        // apply writes asynchronously, so the activity launch that follows does not wait for disk.
        editor.apply();
    }

    private void manageViewsOnServerRequest()
    {
        // Posted because signIn calls this from the sign-in thread, and views may only be changed
        // on the main thread.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ActivityUtils.hideKeyboard(getActivity());
                mProgressBar.setVisibility(View.VISIBLE);
                ViewUtils.disableView(mLogin);
            }
        });
    }

    private void manageViewsOnServerResponse()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mProgressBar.setVisibility(View.GONE);
                ViewUtils.enableView(mLogin);
            }
        });
    }

}
