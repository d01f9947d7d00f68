/*
 * Shows the driver's ranking and trip history inside the GecoActivity frame. HistoricFragment
 * lists the trips from the phone's database, then merges in the server's trips the phone lacks,
 * keeping the list newest first. Tapping a trip opens TripFragment on the back stack, which shows
 * the trip's figures and can delete it. The ranking comes through setUserInfo. It is shown at once
 * when the history view is present, and otherwise kept for the next time the history view is
 * created.
 */
package fr.galmezo.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.adapters.HistoricAdapter;
import fr.galmezo.fragments.GecoFragment;
import fr.galmezo.objects.Ranking;
import fr.galmezo.objects.Trip;
import fr.galmezo.objects.UserInfo;
import fr.galmezo.tasks.DeleteTripTask;
import fr.galmezo.tasks.GetUserInfosTask;
import fr.galmezo.utils.GecoStatic;
import fr.galmezo.utils.IOWebService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Statistics: the driver's ranking and the trips, newest first; a trip opens on its page, where it
 * can be deleted.
 */
public class StatsActivity extends GecoActivity {

    /**
     * Trip dates are "yyyy-MM-dd-HH-mm-ss", so the text order is the time order.
     */
    private static final Comparator<Trip> NEWEST_FIRST = new Comparator<Trip>() {
        // Comparing b to a reverses the natural order, so the later date string sorts first.
        @Override
        public int compare(Trip a, Trip b) {
            return b.getDate().compareTo(a.getDate());
        }
    };

    /**
     * Null until user info arrives, and showRanking does nothing while it is null.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment that was shown, so the history
        // page is added only on first creation.
        if (savedInstanceState == null) {
            replaceFragment(new HistoricFragment(), "historicfragmenttag", false);
        }
        new GetUserInfosTask(this).execute();
    }

    /**
     * Keeps the ranking and shows it on the history page when that page is on screen.
     */
    @Override
    public void setUserInfo(UserInfo userInfo) {
        // The ranking is stored before it is shown, so a history view created later can still
        // display it.
        this.userInfo = userInfo;
        // findViewById returns null while the trip page replaces the history page; showRanking
        // then does nothing and shows the stored ranking later.
        showRanking((TextView) findViewById(R.id.stats_ranking));
    }

    private void showRanking(TextView view) {
        if (view != null && userInfo != null && userInfo.getRanking() != null) {
            Ranking ranking = userInfo.getRanking();
            // The string resource receives rank, total and mean, in that order.
            view.setText(getString(R.string.stats_ranking, ranking.getRank(), ranking.getTotal(), ranking.getMean()));
        }
    }

    /**
     * History page: the phone's trips, then the server's trips the phone lacks once they arrive.
     */
    public static class HistoricFragment extends GecoFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_stats, container, false);
            // The cast ties this fragment to StatsActivity; it is needed to reach showRanking.
            final StatsActivity act = (StatsActivity) getActivity();
            act.showRanking((TextView) v.findViewById(R.id.stats_ranking));

            final List<Trip> trips = GecoApp.getInstance().getDbhelper().getTripDao().queryForAll();
            final HistoricAdapter adapter = new HistoricAdapter(act, trips);
            // The database order is not relied on: the list is sorted before it is shown.
            adapter.sort(NEWEST_FIRST);
            ListView list = (ListView) v.findViewById(R.id.stats_trip_list);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The trip page goes on the back stack, so back returns to this list.
                    act.replaceFragment(TripFragment.newInstance(adapter.getItem(position)), "tripfragmenttag", true);
                }
            });

            new AsyncTask<Void, Void, ArrayList<Trip>>() {
                @Override
                protected ArrayList<Trip> doInBackground(Void... params) {
                    // Runs off the UI thread with the stored email and password.
                    return IOWebService.getInstance().getSavedTripList(GecoApp.getInstance().getEmail(), GecoApp.getInstance().Passwd());
                }

                @Override
                protected void onPostExecute(ArrayList<Trip> serverTrips) {
                    // A null answer leaves only the phone's trips.
                    if (serverTrips == null) return;
                    // The known ids come from the local trips before any server trip is added;
                    // local ids {a, b} and server ids {b, c} add only c.
                    List<String> known = new ArrayList<>();
                    for (Trip t : trips) {
                        known.add(t.getTrajId());
                    }
                    for (Trip t : serverTrips) {
                        if (!known.contains(t.getTrajId())) adapter.add(t);
                    }
                    // Appended trips land at the end, so the list is sorted again.
                    adapter.sort(NEWEST_FIRST);
                }
            }.execute();

            setUpHeader(GecoStatic.BACK_POSITION);
            setUpFooter(GecoStatic.REGULAR_POSITION);
            return v;
        }
    }

    /**
     * Trip page: its figures, completed from the server when the trip came from there, and a
     * delete button.
     */
    public static class TripFragment extends GecoFragment {

        /**
         * The trip travels as a serializable argument, so the page can be rebuilt after
         * recreation.
         */
        static TripFragment newInstance(Trip trip) {
            TripFragment fragment = new TripFragment();
            Bundle args = new Bundle();
            args.putSerializable(GecoStatic.TRIP_EXTRA, trip);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.fragment_trip, container, false);
            final Trip trip = (Trip) getArguments().getSerializable(GecoStatic.TRIP_EXTRA);
            showTrip(v, trip);

            // Only the phone's trips have a location file; the server's are completed on opening.
            if (TextUtils.isEmpty(trip.getPathFile())) {
                new AsyncTask<Void, Void, Trip>() {
                    @Override
                    protected Trip doInBackground(Void... params) {
                        return IOWebService.getInstance().getTripDetails(GecoApp.getInstance().getEmail(), GecoApp.getInstance().Passwd(), trip);
                    }

                    @Override
                    protected void onPostExecute(Trip detailed) {
                        // A null answer keeps the figures already shown.
                        if (detailed != null) showTrip(v, detailed);
                    }
                }.execute();
            }

            v.findViewById(R.id.trip_delete_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GecoApp app = GecoApp.getInstance();
                    // Deletion uses the stored credentials and the host activity.
                    new DeleteTripTask(app.getEmail(), app.Passwd(), trip, getGecoActivity()).execute();
                }
            });

            setUpHeader(GecoStatic.BACK_POSITION);
            return v;
        }

        private void showTrip(View v, Trip trip) {
            // The class is truncated to an int; only 1 to 5 map to a NOTE name, at index classe -
            // 1, so 3 shows the third constant and any other value shows "-".
            int classe = (int) trip.getClasseEnergetiqueTrajet();
            ((TextView) v.findViewById(R.id.trip_title)).setText(trip.getTitle());
            ((TextView) v.findViewById(R.id.trip_details)).setText(getString(R.string.trip_details,
                    trip.getScore(), classe >= 1 && classe <= 5 ? GecoStatic.NOTE.values()[classe - 1].name() : "-",
                    trip.getDistance(), trip.getVitesseMoyenneTrajet(), trip.getEmissionCO2Trajet(),
                    trip.getEmissionCO2Optimale(), note(trip.getAcceleration()), note(trip.getDeceleration()),
                    note(trip.getMaintien())));
        }

        /**
         * A missing sub-score shows "-", otherwise its number.
         */
        private static String note(Integer note) {
            return note == null ? "-" : String.valueOf(note);
        }
    }
}
