/*
 * Main screen showing the driver's pseudo, the score and energy class of the latest trip, the
 * user's rank among all users, and an arrow comparing the latest ranking mean with the previously
 * stored one. Trips come from the local database and ranks from the "gecoprefs" preferences when
 * the view is created. A local "broadcasthomeupdate" broadcast, received between onStart and
 * onStop, reloads the trips. setUserInfo supplies fresh ranking data. displayUserInfo shows that
 * data and saves the mean, rank and total, so the next comparison and the next launch start from
 * them.
 */
package fr.galmezo.fragments.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.activities.ChallengeActivity;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.fragments.GecoFragment;
import fr.galmezo.objects.Driver;
import fr.galmezo.objects.Trip;
import fr.galmezo.objects.UserInfo;
import fr.galmezo.utils.GecoStatic;
import fr.galmezo.views.TextViewAvenirBold;

import java.util.List;

/**
 * <p>
 * This class is the main page fragment of the application.
 * </p>
 */
public class HomeFragment extends GecoFragment {

	// UI elements
	private Button challengeButton;
	private ImageView arrowImageView;
	private TextViewAvenirBold userTextView, scoreTextView, classe_textView, positionTextView, totalUsersTextView;
	private BroadcastReceiver receiver;
	/**
	 * Set only by setUserInfo; while it is null, onResume skips displayUserInfo.
	 */
	private UserInfo userInfo;


	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_home, container, false);
		arrowImageView = (ImageView) v.findViewById(R.id.arrow_imageView);
		userTextView = (TextViewAvenirBold) v.findViewById(R.id.user_textView);
		scoreTextView = (TextViewAvenirBold) v.findViewById(R.id.score_textView);

		classe_textView = (TextViewAvenirBold) v.findViewById(R.id.classe_textView);

		positionTextView = (TextViewAvenirBold) v.findViewById(R.id.position_textView);
		totalUsersTextView = (TextViewAvenirBold) v.findViewById(R.id.total_users_textView);
		challengeButton = (Button)v.findViewById(R.id.challenge);

		//display user data
		Driver driver = GecoApp.getInstance().getDbhelper().getDriverDao().queryForId(1);
		// Only the driver with id 1 is read; if there is none, the name view keeps its layout
		// text.
		if(driver != null)
			userTextView.setText(driver.getPseudo());

		//display score and classes
		List<Trip> trips = GecoApp.getInstance().getDbhelper().getTripDao().queryForAll();
		if (trips != null && trips.size() > 0) {
			// The trip with the highest id is taken as the latest, so the list order returned by
			// queryForAll does not matter.
			Trip last = trips.get(0);
			for(Trip trip : trips){
				if(trip.getId() > last.getId()){
					last = trip;
				}
			}
			// %2.1f keeps one decimal, so a score of 12.345 shows as "12.3".
			scoreTextView.setText(String.format("%2.1f", last.getScore()));
			scoreTextView.setTextColor(getActivity().getResources().getColor(R.color.green));


			// The energy class is truncated to an int and mapped 1 to A through 5 to E, each with
			// its own color. For example, 3.7 becomes 3 and shows C. Any other value blanks the
			// letter and keeps its previous color.
			switch ((int) last.getClasseEnergetiqueTrajet()){
				case 1 :
					classe_textView.setText("A");
					classe_textView.setTextColor(getActivity().getResources().getColor(R.color.A));
					break;
				case 2 :
					classe_textView.setText("B");
					classe_textView.setTextColor(getActivity().getResources().getColor(R.color.B));
					break;
				case 3 :
					classe_textView.setText("C");
					classe_textView.setTextColor(getActivity().getResources().getColor(R.color.C));
					break;
				case 4 :
					classe_textView.setText("D");
					classe_textView.setTextColor(getActivity().getResources().getColor(R.color.D));
					break;
				case 5 :
					classe_textView.setText("E");
					classe_textView.setTextColor(getActivity().getResources().getColor(R.color.E));
					break;
				default:
					classe_textView.setText("");
					break;
			}
		}

		//display position and total users
		SharedPreferences preferences = getActivity().getSharedPreferences("gecoprefs", Context.MODE_PRIVATE);
		// These are the rank and total saved by the last displayUserInfo call that had userInfo;
		// "-" shows until one has been saved.
		String rank = preferences.getString("lastrankpreference", "-");
		positionTextView.setText(rank);
		String ranktotal = preferences.getString("totalrankpreference", "-");
		totalUsersTextView.setText(ranktotal);

		//refresh the score from the latest trip on a home update broadcast
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Repeats the latest-trip lookup and class mapping from onCreateView, then reruns
				// displayUserInfo. While userInfo is still null, that call only hides the arrow.
				List<Trip> trips = GecoApp.getInstance().getDbhelper().getTripDao().queryForAll();
				if (trips != null && trips.size() > 0) {
					Trip last = trips.get(0);
					for(Trip trip : trips){
						if(trip.getId() > last.getId()){
							last = trip;
						}
					}
					scoreTextView.setText(String.format("%2.1f", last.getScore()));
					scoreTextView.setTextColor(getActivity().getResources().getColor(R.color.green));
					switch ((int) last.getClasseEnergetiqueTrajet()){
						case 1 :
							classe_textView.setText("A");
							classe_textView.setTextColor(getActivity().getResources().getColor(R.color.A));
							break;
						case 2 :
							classe_textView.setText("B");
							classe_textView.setTextColor(getActivity().getResources().getColor(R.color.B));
							break;
						case 3 :
							classe_textView.setText("C");
							classe_textView.setTextColor(getActivity().getResources().getColor(R.color.C));
							break;
						case 4 :
							classe_textView.setText("D");
							classe_textView.setTextColor(getActivity().getResources().getColor(R.color.D));
							break;
						case 5 :
							classe_textView.setText("E");
							classe_textView.setTextColor(getActivity().getResources().getColor(R.color.E));
							break;
						default:
							classe_textView.setText("");
							break;
					}
					displayUserInfo();
				}
			}
		};

		// check location permission
		getGecoActivity().checkForLocationPermission();

		//click on the challenge button
		challengeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getGecoActivity(), ChallengeActivity.class);
				startActivity(intent);
				// The host activity is finished after ChallengeActivity starts, so going back from
				// the challenge screen does not return to this page.
				getGecoActivity().finish();
			}
		});
		return v;
	}


	@Override
	public void onStart(){
		super.onStart();
		// The receiver is built in onCreateView, which runs before onStart. Because it is
		// registered here and removed in onStop, updates arrive only while the fragment is
		// started.
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(receiver, new IntentFilter("broadcasthomeupdate"));
	}


	@Override
	public void onStop(){
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onStop();
	}

	@Override
	public void onResume(){
		super.onResume();
		GecoActivity act = getGecoActivity();
		if(act != null) {
			setUpHeader(GecoStatic.INFO_TUTO_POSITION);
            setUpFooter(GecoStatic.REGULAR_POSITION);

			act.displayHeader(true);
			act.displayFooter(true);
		}
		// Reapplies the trend arrow and the saved ranking each time the fragment returns to the
		// foreground after setUserInfo has been called.
		if(userInfo!=null)
			displayUserInfo();
	}

	/**
	 * Set the user information.
	 */
	public void setUserInfo(UserInfo userInfo){
		this.userInfo = userInfo;
		displayUserInfo();
	}

	/**
	 * Display the user information.
	 */
	private void displayUserInfo(){
		// get the stocked score
		SharedPreferences preferences = getActivity().getSharedPreferences("gecoprefs", Context.MODE_PRIVATE);
		// The mean saved by the previous call, or 0 when none is stored, so on a first run any
		// mean of 0 or more counts as a rise.
		float prevScore = preferences.getFloat("lastscorepreference", 0f);

		float score = 0f;
		boolean scored = false;
		try {
			// Any failure, including a missing userInfo or a non-numeric mean, leaves score at 0
			// and shows no trend.
			score = Float.parseFloat(userInfo.getRanking().getMean());
			scored = true;
		}catch (Exception e){}


		if(scoreTextView != null && arrowImageView!=null) {
			// show the trend arrow only if the previous score is not negative and a score is displayed
			if (scored && prevScore >= 0 && !scoreTextView.getText().toString().equalsIgnoreCase("-"))
			{
				arrowImageView.setVisibility(View.VISIBLE);
				// Equal means count as a rise: a stored 12.3 against a new 12.3 shows the up arrow
				// in green.
				if (score >= prevScore) {
					// score increased
					arrowImageView.setImageResource(R.drawable.fleche_up);
					scoreTextView.setTextColor(getActivity().getResources().getColor(R.color.green));
				} else if (score < prevScore) {
					// score decreased
					arrowImageView.setImageResource(R.drawable.fleche_down);
					scoreTextView.setTextColor(getActivity().getResources().getColor(R.color.gray));
				}
			} else {
				arrowImageView.setVisibility(View.INVISIBLE);
			}
		}
		//update prefs
		if(userInfo!=null) {
			SharedPreferences.Editor edit = preferences.edit();
			// The saved mean becomes the baseline for the next comparison, so a second call with
			// the same userInfo compares equal values and shows the up arrow. If parsing failed, 0
			// is saved.
			edit.putFloat("lastscorepreference", score);
			edit.putString("lastrankpreference", userInfo.getRanking().getRank());
			edit.putString("totalrankpreference", userInfo.getRanking().getTotal());
			edit.commit();

			if(positionTextView!=null && totalUsersTextView!=null){
				positionTextView.setText(userInfo.getRanking().getRank());
				totalUsersTextView.setText(userInfo.getRanking().getTotal());
			}
		}

	}

}
