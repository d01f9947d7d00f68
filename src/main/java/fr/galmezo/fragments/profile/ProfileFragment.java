/*
 * Builds the driver profile screen, where the driver manages group registrations and the ranking
 * visibility for each group. When the view is created, it requests the driver from the network.
 * Once that reply arrives, it requests the list of active groups, and the group section is shown
 * only when that list arrives. The driver's registrations are held in registeredGroups, which the
 * spinner, the add and remove buttons and the ranking switch all share. Every change to that list
 * is followed by updateGroupList, which rebuilds the spinner and its selection listener. Each
 * network action shows one shared progress dialog, and its callback hides it again.
 */
package fr.galmezo.fragments.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.fragments.GecoFragment;
import fr.galmezo.objects.challenge.Group;
import fr.galmezo.objects.challenge.RegisterDriverGroup;
import fr.galmezo.objects.network.Driver;
import fr.galmezo.tasks.GetActiveGroupList;
import fr.galmezo.tasks.GetDriverTask;
import fr.galmezo.tasks.GroupRegisterTask;
import fr.galmezo.tasks.GroupUnregisterTask;
import fr.galmezo.tasks.UpdateScoreVisibilityTask;
import fr.galmezo.utils.SwitchChangedListener;
import fr.galmezo.views.ProfilImageView;
import fr.galmezo.views.SwitchAvenirBold;

import java.util.ArrayList;
import java.util.List;

/**
 * Driver profil. You can manage group registrations and change the ranking visibility.
 */

public class ProfileFragment extends GecoFragment {

    /**
     * Filled in onResume with the picture of the driver stored in the local database.
     */
    private ProfilImageView driverView;
    /**
     * Its starting state comes from isCheckBoxChecked, which combines a stored preference with a
     * remote config flag.
     */
    private SwitchAvenirBold switchBackground;

    private Spinner groupList;
    private ImageButton addGroup;
    private ImageButton removeGroup;
    private Switch rankVisible;
    private LinearLayout groupLayout;
    private LinearLayout groupStatusLayout;
    private LinearLayout rankingStatusLayout;
    private TextView statusText;
    private ProgressBar progressBar;
    private ProgressDialog mProgressDialog;


    /**
     * The driver's registrations, in spinner order, so a spinner position is also an index into
     * this list. It is null until a driver reply brings it, and updateGroupList replaces a null or
     * empty list with a new empty list.
     */
    private List<RegisterDriverGroup> registeredGroups;
    /**
     * The active groups from the last group list reply. The add dialog lists labels from this same
     * list, so the dialog's item index selects the matching group here.
     */
    private List<Group> groups;

    /**
     * Create view with current data
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_profile, container, false);

        driverView = (ProfilImageView) v.findViewById(R.id.page_profil_picto_conducteur);
        switchBackground = (SwitchAvenirBold) v.findViewById(R.id.switch_background_service);
        // The layout may not contain this switch, so it is wired only when found. Because the
        // listener is attached before setChecked, setting the starting state also reaches
        // SwitchChangedListener whenever the state changes.
        if (switchBackground != null) {
            switchBackground.setOnCheckedChangeListener(new SwitchChangedListener(getActivity()));
            switchBackground.setChecked(isCheckBoxChecked());
        }
        groupLayout = (LinearLayout) v.findViewById(R.id.group_layout);
        groupStatusLayout = (LinearLayout) v.findViewById(R.id.group_status_layout);
        rankingStatusLayout = (LinearLayout) v.findViewById(R.id.ranking_status_layout);

        addGroup = (ImageButton) v.findViewById(R.id.group_action_add);
        removeGroup = (ImageButton) v.findViewById(R.id.group_action_remove);
        statusText = (TextView) v.findViewById(R.id.status_text);
        rankVisible = (Switch) v.findViewById(R.id.ranking_status);
        groupList = (Spinner) v.findViewById(R.id.my_group_list);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        // The two requests are chained: the active group request starts inside this callback, so
        // it waits for the driver reply and runs even when that reply is null.
        GetDriverTask getDriverTask = new GetDriverTask(new GetDriverTask.Listener() {
            @Override
            public void getDriver(Driver response) {
                // The page may have been left while the request ran.
                if (!isAdded()) return;

                // A null reply leaves registeredGroups unchanged, so the spinner is not built from
                // it.
                if (response != null) {
                    registeredGroups = response.getRegisteredGroups();
                    updateGroupList();
                }

                GetActiveGroupList request = new GetActiveGroupList(new GetActiveGroupList.Listener() {
                    @Override
                    public void getGroupList(final List<Group> response) {
                        // On a null reply the add button gets no click listener, the progress bar
                        // stays visible and the group layout stays hidden.
                        if (response != null) {
                            groups = response;
                            addGroup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Labels are copied in list order, so tapping the third label
                                    // gives which = 2 and selects groups.get(2).
                                    CharSequence[] groupNames = new CharSequence[response.size()];
                                    int i = 0;

                                    for (Group group : response) {
                                        groupNames[i] = group.getLabel();
                                        i++;
                                    }

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(R.string.select_group)
                                            .setItems(groupNames, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The dialog is shown before the duplicate check, so
                                            // both branches below must hide it.
                                            showProgressDialog();
                                            final Group group = groups.get(which);
                                            // The driver reply may have been null, which leaves no
                                            // list to check or add to.
                                            if (registeredGroups == null) registeredGroups = new ArrayList<>();
                                            boolean alreadySignin = false;

                                            for (RegisterDriverGroup registeredGroup: registeredGroups) {
                                                // Duplicates are found by group id. An existing
                                                // registration only shows a toast and sends no
                                                // request.
                                                if (registeredGroup.getGroupId().equals(group.getGroupId())) {
                                                    alreadySignin = true;
                                                    break;
                                                }
                                            }

                                            if (alreadySignin) {
                                                Toast.makeText(getActivity(), getString(R.string.already_signin_to_group), Toast.LENGTH_LONG).show();
                                                hideProgressDialog();
                                            }
                                            else {
                                                GroupRegisterTask register = new GroupRegisterTask(group.getGroupId(), new GroupRegisterTask.Listener() {
                                                    @Override
                                                    public void getRegisterDriverGroup(RegisterDriverGroup response) {
                                                        if (!isAdded()) return;
                                                        if (response == null) {
                                                            Toast.makeText(getActivity(), getString(R.string.group_signin_failed), Toast.LENGTH_LONG).show();
                                                        } else {
                                                            // The new registration goes to the front, so it
                                                            // becomes the first spinner entry once
                                                            // updateGroupList rebuilds the adapter.
                                                            registeredGroups.add(0, response);
                                                            updateGroupList();
                                                            Toast.makeText(getActivity(), getString(R.string.group_valid_signin), Toast.LENGTH_LONG).show();
                                                        }
                                                        hideProgressDialog();
                                                    }
                                                });

                                                register.execute();
                                            }
                                        }
                                    });

                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            });

                            // The group controls appear only after the active groups have loaded,
                            // so the add button already has its listener when it is shown.
                            progressBar.setVisibility(View.GONE);
                            groupLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

                request.execute();
            }
        });

        getDriverTask.execute();

        removeGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int pos = groupList.getSelectedItemPosition();

                // The spinner gives -1 when nothing is selected, and registeredGroups is null
                // before the driver reply. For example, pos 2 needs at least three registrations.
                if (pos >= 0 && registeredGroups != null && registeredGroups.size() > pos) {
                    final RegisterDriverGroup group = registeredGroups.get(pos);
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setMessage(getString(R.string.remove_group, group.getLabel()));
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.oui), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showProgressDialog();
                            // pos was captured when remove was tapped. The same index gives the id
                            // sent to the server and, on success, the entry to remove.
                            GroupUnregisterTask groupUnregisterTask = new GroupUnregisterTask(registeredGroups.get(pos).getGroupId(), new GroupUnregisterTask.Listener() {
                                @Override
                                public void unregisterStatus(boolean success) {
                                    if (!isAdded()) return;
                                    if (success) {
                                        // The label is read before the entry is removed so the
                                        // toast can name the group.
                                        String groupLabel = registeredGroups.get(pos).getLabel();
                                        registeredGroups.remove(pos);
                                        updateGroupList();
                                        Toast.makeText(getActivity(), getString(R.string.group_unregister_success, groupLabel), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.group_unregister_failed), Toast.LENGTH_LONG).show();
                                    }

                                    hideProgressDialog();
                                }
                            });

                            groupUnregisterTask.execute();
                        }
                    });

                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.non), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }

            }
        });

        v.findViewById(R.id.profile_my_vehicles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getGecoActivity().replaceFragment(new ProfileMyVehiclesFragment(), "profilemyvehiclesfragmenttag", true);
            }
        });

        // Both status rows start hidden. Only a spinner selection shows them.
        groupStatusLayout.setVisibility(View.GONE);
        rankingStatusLayout.setVisibility(View.GONE);

        return v;
    }

    /**
     * Installs the switch listener that sends the visibility choice for the group selected in the
     * spinner and rolls the switch back once if the server rejects it.
     */
    private void initGroupSwitchCheckedChangeListener() {
        rankVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Stops an endless revert loop. Reverting the switch with setChecked(!checked) fires
            // this listener again and sends a second request for the old value. If that request
            // also fails, the flag is cleared and nothing is reverted; a success clears it too. The
            // flag lives in this listener instance, and a new instance is installed on each spinner
            // selection.
            private boolean changedFailed = false;

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean checked) {
                // A rollback fires this method again, so it shows the dialog again and sends its
                // own request.
                showProgressDialog();
                final int pos = groupList.getSelectedItemPosition();
                RegisterDriverGroup group = registeredGroups.get(pos);
                UpdateScoreVisibilityTask updateScoreVisibilityTask = new UpdateScoreVisibilityTask(group.getGroupId(), checked, new UpdateScoreVisibilityTask.Listener() {
                    @Override
                    public void visibilityUpdated(boolean success) {
                        if (!isAdded()) return;

                        if (success) {
                            changedFailed = false;
                            // The local entry is updated only on success, so selecting this group
                            // again shows the value the server accepted.
                            registeredGroups.get(pos).setScoreVisibility(checked);
                            Toast.makeText(getActivity(), getString(R.string.change_rank_visible_succes), Toast.LENGTH_LONG).show();
                        } else {
                            // Trace: the user turns the switch on and the request fails. The flag
                            // is set, a toast appears and setChecked(false) sends a request for
                            // false. If that second request fails, the flag is cleared and the
                            // switch stays off; if it succeeds, the entry is stored as false.
                            if (!changedFailed) {
                                changedFailed = true;
                                Toast.makeText(getActivity(), getString(R.string.change_rank_visible_failed), Toast.LENGTH_LONG).show();
                                rankVisible.setChecked(!checked);
                            } else {
                                changedFailed = false;
                            }
                        }

                        hideProgressDialog();
                    }
                });

                updateScoreVisibilityTask.execute();
            }
        });
    }

    /**
     * Creates one dialog the first time and reuses it for every request after that.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is not showing, so callbacks can call it in
     * any order.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Rebuilds the spinner from registeredGroups. The adapter holds a copy of the labels, so this
     * must run after every change to the list.
     */
    private void updateGroupList() {

        // With no registrations nothing can be selected, so the status rows are hidden here. Using
        // an empty list instead of null keeps the loop below and later add and size calls working.
        if (registeredGroups == null || registeredGroups.size() == 0) {
            groupStatusLayout.setVisibility(View.GONE);
            rankingStatusLayout.setVisibility(View.GONE);
            registeredGroups = new ArrayList<>();
        }

        List<String> groupNames = new ArrayList<>();
        for (RegisterDriverGroup group : registeredGroups) {
            groupNames.add(group.getLabel());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, groupNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // Layout to use when the list of choices appears
        groupList.setAdapter(adapter);

        // The listener is set again on each rebuild.
        groupList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // The listener is removed before setChecked, so loading the stored value sends no
                // update request. The fresh listener installed after it also starts with its
                // failure flag cleared.
                rankVisible.setOnCheckedChangeListener(null);
                RegisterDriverGroup selectedGroup = registeredGroups.get(position);
                rankVisible.setChecked(selectedGroup.isScoreVisibility());

                initGroupSwitchCheckedChangeListener();

                String status = "";

                // Status codes from the server map to localized text. Any other code leaves the
                // status text empty.
                switch (selectedGroup.getStatus()) {
                    case "INSCRIT":
                        status = getString(R.string.inscrit);
                        break;
                    case "REFUSE":
                        status = getString(R.string.refuse);
                        break;
                    case "EN_ATTENTE":
                        status = getString(R.string.waiting);
                        break;
                }

                statusText.setText(status);
                groupStatusLayout.setVisibility(View.VISIBLE);
                rankingStatusLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                groupStatusLayout.setVisibility(View.GONE);
                rankingStatusLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the local database row with id 1. This driver type is separate from the network
        // Driver used above.
        fr.galmezo.objects.Driver driver = GecoApp.getInstance().getDbhelper().getDriverDao().queryForId(1);

        if (driver != null) {
            driverView.setDriverPicture(driver.getPicturePath());
        }

        // Disables the footer's profile button while this screen is resumed.
        getGecoActivity().getFooterView().getProfileImageButton().setEnabled(false);
    }

    /**
     * init switch background according the user preference
     */
    private boolean isCheckBoxChecked() {
        // The result is true when either the stored preference or the remote flag is true. For
        // example, a stored false with a remote true gives true.
        boolean result = false;
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        boolean forceAutoMode = firebaseRemoteConfig.getBoolean("activate_auto_mode");
        // Read but not used
        firebaseRemoteConfig.getBoolean("activate_auto_modefrgrh");
        final SharedPreferences pref = getActivity().getSharedPreferences("gecoprefs", Context.MODE_PRIVATE);
        // Without preferences only the remote flag decides.
        if (pref != null) {
            boolean isPrefChecked = pref.getBoolean("ischeckedpreference", false);
            result = isPrefChecked || forceAutoMode;
        } else {
            result = forceAutoMode;
        }
        return result;
    }
}
