package fr.galmezo.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.fragments.home.BeaconFragment;
import fr.galmezo.fragments.home.CGUFragment;
import fr.galmezo.fragments.home.HomeFragment;
import fr.galmezo.fragments.home.LocalisationServFragment;
import fr.galmezo.fragments.profile.ProfileFragment;
import fr.galmezo.fragments.tutorial.TutorialPagerFragment;
import fr.galmezo.objects.SetupData;
import fr.galmezo.objects.UserInfo;
import fr.galmezo.tasks.CheckLoginTask;
import fr.galmezo.tasks.GetMinimumAppVersion;
import fr.galmezo.tasks.GetUserInfosTask;
import fr.galmezo.utils.GecoStatic;
import fr.galmezo.utils.IOWebService;
import fr.galmezo.views.DialogAlert;
import fr.galmezo.views.FooterView;
import fr.galmezo.views.HeaderView;

/**
 * Host of the app's pages: a header, a content frame ({@code R.id.geco_content}) and a footer;
 * in-page dialogs are laid over the whole window. Launched as itself (the launcher), it opens home
 * (the tutorial while no account is stored), and over it the page of the footer button whose id the
 * {@link GecoStatic#HOME_STATE} extra holds, and runs the start tasks; subclasses only get the
 * frame, header, footer and dialogs.
 */
public class GecoActivity extends FragmentActivity {

    private static final int PERMISSION_LOCATION = 1;

    private HeaderView headerView;
    private FooterView footerView;
    private DialogAlert dialogInPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geco);
        headerView = (HeaderView) findViewById(R.id.header);
        footerView = (FooterView) findViewById(R.id.footer);
        View.OnClickListener pageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(v.getId());
            }
        };
        headerView.setOnButtonsClickListener(pageListener);
        footerView.setOnButtonsClickListener(pageListener);

        if (savedInstanceState == null && getClass() == GecoActivity.class) {
            if (TextUtils.isEmpty(GecoApp.getInstance().getEmail())) {
                // no account stored yet: the tutorial, ending on the account page
                replaceFragment(TutorialPagerFragment.newInstance(false), "tutorial", false);
            } else {
                openPage(R.id.footer_home);
            }
            openPage(getIntent().getIntExtra(GecoStatic.HOME_STATE, 0));
            startTasks();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GecoApp.getInstance().setCurrentActivty(this);
    }

    /**
     * Tasks run at each start: ranking, stored login, minimum version, trips whose post failed.
     */
    private void startTasks() {
        GecoApp app = GecoApp.getInstance();
        new GetUserInfosTask(this).execute();
        new CheckLoginTask(this, app.getEmail(), app.Passwd()).execute();
        new GetMinimumAppVersion(new GetMinimumAppVersion.Listener() {
            @Override
            public void getVersion(SetupData result) {
                if (result != null && getAppVersion() < result.getMinAppVersion()) {
                    DialogAlert dialog = new DialogAlert(GecoActivity.this);
                    dialog.build(R.string.new_version, R.string.oui, R.string.non, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideDialogOfPage();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GecoStatic.URL_APP_IN_MARKET)));
                        }
                    }, null);
                    showDialogInPage(dialog);
                }
            }
        }).execute();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return IOWebService.getInstance().postSaveData();
            }
        }.execute();
    }

    private int getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Opens the page of a header or footer button. Home and profile belong to the launcher
     * activity: from another activity they reopen it on that page.
     */
    private void openPage(int id) {
        if ((id == R.id.footer_home || id == R.id.footer_profile) && getClass() != GecoActivity.class) {
            startActivity(new Intent(this, GecoActivity.class).putExtra(GecoStatic.HOME_STATE, id)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else if (id == R.id.footer_home) {
            clearBackStackFragment();
            replaceFragment(new HomeFragment(), "home", false);
        } else if (id == R.id.footer_profile) {
            replaceFragment(new ProfileFragment(), "profile", true);
        } else if (id == R.id.footer_go) {
            startActivity(new Intent(this, GoActivity.class));
        } else if (id == R.id.footer_stats) {
            startActivity(new Intent(this, StatsActivity.class));
        } else if (id == R.id.header_back) {
            onBackPressed();
        } else if (id == R.id.header_tutorial) {
            replaceFragment(TutorialPagerFragment.newInstance(true), "tutorial", true);
        } else if (id == R.id.header_beacon) {
            replaceFragment(new BeaconFragment(), "beacon", true);
        } else if (id == R.id.header_service) {
            replaceFragment(new LocalisationServFragment(), "localisation", true);
        } else if (id == R.id.header_cgu) {
            replaceFragment(new CGUFragment(), "cgu", true);
        }
    }

    /**
     * Shows a fragment in the content frame.
     */
    public void replaceFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.geco_content, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Empties the fragments' back stack.
     */
    public void clearBackStackFragment() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void displayHeader(boolean display) {
        headerView.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void displayFooter(boolean display) {
        footerView.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public HeaderView getHeaderView() {
        return headerView;
    }

    public FooterView getFooterView() {
        return footerView;
    }

    /**
     * Asks for the location permissions when they are not granted yet.
     */
    public void checkForLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_LOCATION);
        }
    }

    /**
     * Hands the user info to the home page when it is on screen.
     */
    public void setUserInfo(UserInfo userInfo) {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.geco_content);
        if (page instanceof HomeFragment) {
            ((HomeFragment) page).setUserInfo(userInfo);
        }
    }

    /**
     * Lays the dialog over the page, in place of the one shown.
     */
    public void showDialogInPage(DialogAlert dialog) {
        hideDialogOfPage();
        dialogInPage = dialog;
        ((ViewGroup) findViewById(android.R.id.content)).addView(dialog);
    }

    public void hideDialogOfPage() {
        if (dialogInPage != null && dialogInPage.getParent() != null) {
            ((ViewGroup) dialogInPage.getParent()).removeView(dialogInPage);
        }
        dialogInPage = null;
    }
}
