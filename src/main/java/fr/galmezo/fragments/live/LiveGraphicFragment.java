/*
 * Runs one live page: updateView reads indexed values from the host LiveActivity and fills the
 * LiveInfoSmall panel with letters, colours and scores. It then starts loader 0 through the
 * activity's loader manager. The loader copies 100 measured and 100 optimal speed samples from
 * SeeGateway on a worker thread. onLoadFinished swaps a new GraphicView built from those samples
 * into the graph frame, then refreshes the panel again along with the LiveVitesseView texts and
 * the speed label. Every value is read through a cast to LiveActivity, so the host must be one,
 * and the views found in onCreateView must exist before either refresh method runs.
 */
package fr.galmezo.fragments.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.galmezo.R;
import fr.galmezo.activities.LiveActivity;
import fr.galmezo.see.SWIGTYPE_p_double;
import fr.galmezo.see.SeeGateway;
import fr.galmezo.utils.GecoStatic;
import fr.galmezo.views.GraphicView;
import fr.galmezo.views.LiveInfoSmall;
import fr.galmezo.views.LiveVitesseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LiveGraphicFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<List<List<Double>>>

{

	private LiveInfoSmall liveInfoSmall;
	private LiveVitesseView liveVitesse;
	/**
	 * Root of the inflated layout, kept so onLoadFinished can reach the graph frame and the speed
	 * label after the view is created.
	 */
	View main;
	private View nogps;

	public LiveGraphicFragment() {
		super(); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		main = inflater.inflate(R.layout.fragment_live_graph, container, false);
		liveInfoSmall=(LiveInfoSmall)main.findViewById(R.id.liveInfoSmall1);
		liveVitesse=(LiveVitesseView)main.findViewById(R.id.liveVitesseView1);
		nogps=main.findViewById(R.id.nogps);
		return main;

	}

	public void updateView() {

		
		Log.d("LiveGraphicFragment", "Live fragmet MAJ ");

		// The no-GPS view is shown or hidden on every refresh, so it tracks the activity's current
		// GPS state rather than latching.
		if(((LiveActivity) getActivity()).isBadGps())
		{
			nogps.setVisibility(View.VISIBLE);
		}else
		{
			nogps.setVisibility(View.GONE);
		}
		
		// code Couleur
		

		if (((int) ((LiveActivity) getActivity())
				.getDoubleValue(30)) > 0
				&& ((int) ((LiveActivity) getActivity())
						.getDoubleValue(31)) > 0) {

			// Beyond the outer check that both truncated values at indices 30 and 31 are above 0,
			// this page also needs both to be at most 10; for example 10.9 truncates to 10 and
			// passes, while 0.5 truncates to 0 and fails.
			if(((int) ((LiveActivity) getActivity())
						.getDoubleValue(30))<=10&&((int) ((LiveActivity) getActivity())
								.getDoubleValue(31))<=10){
			// Each grade picks its own arrow drawable, letter and colour; the default case changes
			// nothing, so the panel keeps whatever arrow and note it showed before.
			switch (((LiveActivity) getActivity()).getNote()) {
			case A:
				liveInfoSmall.setArrowPosition( R.drawable.conso_fleche_down_a_little, (int) ((LiveActivity) getActivity())
						.getDoubleValue(30),
						(int) ((LiveActivity) getActivity())
								.getDoubleValue(31));
				liveInfoSmall.setNoteTextView("A");
				liveInfoSmall.setNoteColor( getActivity().getResources().getColor(R.color.A));
				
				break;
			case B:
				liveInfoSmall.setArrowPosition( R.drawable.conso_fleche_down_b_little, (int) ((LiveActivity) getActivity())
						.getDoubleValue(30),
						(int) ((LiveActivity) getActivity())
								.getDoubleValue(31));
				liveInfoSmall.setNoteTextView("B");
				liveInfoSmall.setNoteColor( getActivity().getResources().getColor(R.color.B));
				break;
			case C:
				liveInfoSmall.setArrowPosition( R.drawable.conso_fleche_down_c_little, (int) ((LiveActivity) getActivity())
						.getDoubleValue(30),
						(int) ((LiveActivity) getActivity())
								.getDoubleValue(31));
				liveInfoSmall.setNoteTextView("C");
				liveInfoSmall.setNoteColor( getActivity().getResources().getColor(R.color.C));
				break;
			case D:
				liveInfoSmall.setArrowPosition( R.drawable.conso_fleche_down_d_little, (int) ((LiveActivity) getActivity())
						.getDoubleValue(30),
						(int) ((LiveActivity) getActivity())
								.getDoubleValue(31));
				liveInfoSmall.setNoteTextView("D");
				liveInfoSmall.setNoteColor( getActivity().getResources().getColor(R.color.D));
				break;
			case E:
				liveInfoSmall.setArrowPosition( R.drawable.conso_fleche_down_e_little, (int) ((LiveActivity) getActivity())
						.getDoubleValue(30),
						(int) ((LiveActivity) getActivity())
								.getDoubleValue(31));
				liveInfoSmall.setNoteTextView("E");
				liveInfoSmall.setNoteColor( getActivity().getResources().getColor(R.color.E));
				break;
			default:
				break;
		}
	}
		}
		
		 
		
		// Classement
		switch ((int) ((LiveActivity) getActivity()).getDoubleValue(16)) {
		// The value at index 16 is truncated to an int and mapped 1 to 5 onto A to E, so 3.7
		// becomes 3 and shows C; any other value blanks the letter but still applies colour A.
		case 1:
			liveInfoSmall.setClasseTextView( "A");
			liveInfoSmall.setClasseColor( getActivity().getResources().getColor(R.color.A));
			break;
		case 2:
			liveInfoSmall.setClasseTextView( "B");
			liveInfoSmall.setClasseColor( getActivity().getResources().getColor(R.color.B));
			break;
		case 3:
			liveInfoSmall.setClasseTextView( "C");
			liveInfoSmall.setClasseColor( getActivity().getResources().getColor(R.color.C));
			break;
		case 4:
			liveInfoSmall.setClasseTextView( "D");
			liveInfoSmall.setClasseColor( getActivity().getResources().getColor(R.color.D));
			break;
		case 5:
			liveInfoSmall.setClasseTextView( "E");
			liveInfoSmall.setClasseColor( getActivity().getResources().getColor(R.color.E));
			break;
		default:
			liveInfoSmall.setClasseTextView( "");
			liveInfoSmall.setClasseColor( getActivity().getResources().getColor(R.color.A));
			break;
		}
		
		
		
		// This check must follow the class switch because a value above 10 clears the class letter
		// that switch just set and shows a dash for the score; otherwise the score gets one
		// decimal in the default locale, so 7.04 shows 7.0, or 7,0 under a French locale.
		double NoteTrajet= ((LiveActivity) getActivity()).getDoubleValue(26);
		if(NoteTrajet>10)
		{
			liveInfoSmall.setClasseTextView( "");
			liveInfoSmall.setScoreEfficaciteTextView("-");
		}	else
		{
			liveInfoSmall.setScoreEfficaciteTextView(""+String.format("%2.1f", NoteTrajet));
		}
		// The string at index 3 is compared with equals, so it must not be null; the value -1 is
		// shown as D and any other string is shown as it is.
		if (((LiveActivity) getActivity()).getStringValue(3).equals(
				"-1")) {
			liveInfoSmall.setRapportTextView("D");
		} else {
			liveInfoSmall.setRapportTextView(
					((LiveActivity) getActivity()).getStringValue(3));
		}

		liveInfoSmall.setScoreGlobelTextView(
				((LiveActivity) getActivity()).getStringValue(14));
		
		
		// Both branches make the same calls: initLoader hands back loader 0 if it already exists
		// and otherwise creates it through onCreateLoader, and forceLoad then starts a new
		// background load, so every updateView leads to onLoadFinished rebuilding the graph.
		if(  getActivity().getSupportLoaderManager().getLoader(0)==null)
		{
			Log.d("LiveGraphicFragment", "Live fragmet MAJ null");
			getActivity().getSupportLoaderManager().initLoader(0, getArguments(), this)
			.forceLoad();

		}else
		{
			Log.d("LiveGraphicFragment", "Live fragmet MAJ pas null");
			getActivity().getSupportLoaderManager().initLoader(0, getArguments(), this)
			.forceLoad();

		}

	}

	@Override
	public Loader<List<List<Double>>> onCreateLoader(int id, Bundle args) {

		// The loader is tied to the activity context, and loadInBackground runs off the main
		// thread, so it touches only SeeGateway and no views.
		AsyncTaskLoader<List<List<Double>>> async = new AsyncTaskLoader<List<List<Double>>>(getActivity()) {

			@Override
			public List<List<Double>> loadInBackground() {

				Log.d("LiveGraphicFragment", "Live fragmet backi ");
				List<Double> arv = new ArrayList<Double>();
				List<Double> aropti = new ArrayList<Double>();
				
				// The loop reads indices 0 to 99 from both native arrays, so each must hold at
				// least 100 values; every sample is multiplied by GecoStatic.kmToMilesRatio
				// whatever the locale.
				SWIGTYPE_p_double seev = SeeGateway.getSpeedTrajMeas();
				SWIGTYPE_p_double seeopti = SeeGateway.getSpeedTrajOpti();
				// measured and optimal speeds, converted from km/h to mph
				for (int i = 0; i < 100; i++) {
					
					arv.add(SeeGateway.doubleArray_getitem(seev, i)*GecoStatic.kmToMilesRatio);
					aropti.add(SeeGateway.doubleArray_getitem(seeopti, i)*GecoStatic.kmToMilesRatio);
				}
				// The order matters: onLoadFinished takes the measured list from index 0 and the
				// optimal list from index 1.
				List<List<Double>> ld = new ArrayList<List<Double>>();
				ld.add(arv);
				ld.add(aropti);
				return ld;

			}

		};

		return async;

	}

	@Override
	public void onLoadFinished(Loader<List<List<Double>>> loader,
			List<List<Double>> ld) {

		Log.d("LiveGraphicFragment", "Live fragmet onLoadFinished ");
		// The loader belongs to the activity, so a load can end after this page has left it.
		if (getActivity() == null) {
			return;
		}
		// The size check protects both get calls; a null or short result leaves the previous graph
		// in place while the rest of the panel still refreshes.
		if (ld != null && ld.size() > 1) {

			List<Double> arv = ld.get(0);
			List<Double> aropti = ld.get(1);

			// The int argument is the index 9 value scaled by kmToMilesRatio and truncated, and
			// the frame is emptied before the new view is added so only one graph is ever shown.
			GraphicView g = new GraphicView(main.getContext(), arv, aropti, 0, (int)(((LiveActivity) getActivity())
					.getDoubleValue(9)*GecoStatic.kmToMilesRatio), false);

			((FrameLayout) main.findViewById(R.id.graph)).removeAllViews();
			((FrameLayout) main.findViewById(R.id.graph)).addView(g);
		}
		
		// code Couleur
		
		
		if (((int) ((LiveActivity) getActivity())
				.getDoubleValue(30)) > 0
				&& ((int) ((LiveActivity) getActivity())
						.getDoubleValue(31)) > 0) {

			// Unlike updateView, this refresh has no upper bound of 10 on the indices 30 and 31
			// values, so any positive pair moves the arrow.
			switch (((LiveActivity) getActivity()).getNote()) {
			case A:
				liveInfoSmall.setArrowPosition( R.drawable.conso_fleche_down_a_little, (int) ((LiveActivity) getActivity())
						.getDoubleValue(30),
						(int) ((LiveActivity) getActivity())
								.getDoubleValue(31));
				liveInfoSmall.setNoteTextView("A");
				liveInfoSmall.setNoteColor( getActivity().getResources().getColor(R.color.A));
				
				break;
			case B:
				liveInfoSmall.setArrowPosition( R.drawable.conso_fleche_down_b_little, (int) ((LiveActivity) getActivity())
						.getDoubleValue(30),
						(int) ((LiveActivity) getActivity())
								.getDoubleValue(31));
				liveInfoSmall.setNoteTextView("B");
				liveInfoSmall.setNoteColor( getActivity().getResources().getColor(R.color.B));
				break;
			case C:
				liveInfoSmall.setArrowPosition( R.drawable.conso_fleche_down_c_little, (int) ((LiveActivity) getActivity())
						.getDoubleValue(30),
						(int) ((LiveActivity) getActivity())
								.getDoubleValue(31));
				liveInfoSmall.setNoteTextView("C");
				liveInfoSmall.setNoteColor( getActivity().getResources().getColor(R.color.C));
				break;
			case D:
				liveInfoSmall.setArrowPosition( R.drawable.conso_fleche_down_d_little, (int) ((LiveActivity) getActivity())
						.getDoubleValue(30),
						(int) ((LiveActivity) getActivity())
								.getDoubleValue(31));
				liveInfoSmall.setNoteTextView("D");
				liveInfoSmall.setNoteColor( getActivity().getResources().getColor(R.color.D));
				break;
			case E:
				liveInfoSmall.setArrowPosition( R.drawable.conso_fleche_down_e_little, (int) ((LiveActivity) getActivity())
						.getDoubleValue(30),
						(int) ((LiveActivity) getActivity())
								.getDoubleValue(31));
				liveInfoSmall.setNoteTextView("E");
				liveInfoSmall.setNoteColor( getActivity().getResources().getColor(R.color.E));
				break;
			default:
				break;
			}

		}
		
		// Classement
		switch ((int) ((LiveActivity) getActivity()).getDoubleValue(16)) {
		case 1:
			liveInfoSmall.setClasseTextView( "A");
			liveInfoSmall.setClasseColor( getActivity().getResources().getColor(R.color.A));
			break;
		case 2:
			liveInfoSmall.setClasseTextView( "B");
			liveInfoSmall.setClasseColor( getActivity().getResources().getColor(R.color.B));
			break;
		case 3:
			liveInfoSmall.setClasseTextView( "C");
			liveInfoSmall.setClasseColor( getActivity().getResources().getColor(R.color.C));
			break;
		case 4:
			liveInfoSmall.setClasseTextView( "D");
			liveInfoSmall.setClasseColor( getActivity().getResources().getColor(R.color.D));
			break;
		case 5:
			liveInfoSmall.setClasseTextView( "E");
			liveInfoSmall.setClasseColor( getActivity().getResources().getColor(R.color.E));
			break;
		default:
			liveInfoSmall.setClasseTextView( "");
			liveInfoSmall.setClasseColor( getActivity().getResources().getColor(R.color.A));
			break;
		}
		
		double NoteTrajet= ((LiveActivity) getActivity()).getDoubleValue(26);
		if(NoteTrajet>10)
		{
			liveInfoSmall.setClasseTextView( "");
			liveInfoSmall.setScoreEfficaciteTextView("-");
		}	else
		{
			liveInfoSmall.setScoreEfficaciteTextView(""+String.format("%2.1f", NoteTrajet));
		}
		if (((LiveActivity) getActivity()).getStringValue(3).equals(
				"-1")) {
			liveInfoSmall.setRapportTextView("D");
		} else {
			liveInfoSmall.setRapportTextView(
					((LiveActivity) getActivity()).getStringValue(3));
		}
		
		liveInfoSmall.setScoreGlobelTextView(
				((LiveActivity) getActivity()).getStringValue(14));
		

		
		// Only the exact locale string en_US takes the converted branch, using mToYard for index 6
		// and kmToMilesRatio for index 7; other English locales such as en_GB show the raw
		// truncated values.
		if(Locale.getDefault().toString().equals("en_US")){
			liveVitesse.setTronconText(""+((int)(((LiveActivity) getActivity()).getDoubleValue(6)*GecoStatic.mToYard)));
			liveVitesse.setVitesseText(""+((int)(((LiveActivity) getActivity()).getDoubleValue(7)*GecoStatic.kmToMilesRatio)));
		}else{
			liveVitesse.setTronconText(""+((int)(((LiveActivity) getActivity()).getDoubleValue(6))));
			liveVitesse.setVitesseText(""+((int)(((LiveActivity) getActivity()).getDoubleValue(7))));
		}
		
		// The label follows the same en_US test, showing the index 9 value either scaled and
		// suffixed MPH or raw and suffixed km/h, truncated in both cases.
		if(main!=null)
		{
			TextView txt=(TextView)main.findViewById(R.id.textView1);
				if(Locale.getDefault().toString().equals("en_US")){
							
					txt.setText(((int) (((LiveActivity) getActivity()).getDoubleValue(9)*GecoStatic.kmToMilesRatio))+" MPH");

				}else
				{
					txt.setText(((int)((LiveActivity) getActivity()).getDoubleValue(9))+" km/h");
				}	
					
				

		}
		
	}

	/**
	 * Nothing is released here, so the GraphicView already in the frame keeps the lists it was
	 * built with.
	 */
	@Override
	public void onLoaderReset(Loader<List<List<Double>>> loader) {
	}

}
