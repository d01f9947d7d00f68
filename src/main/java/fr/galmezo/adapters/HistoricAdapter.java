/*
 * Turns each Trip in a list into a row of the view_trajet layout. getView inflates a row only when
 * no recycled view is passed, caches its child views in a ViewHolder kept as the view's tag, then
 * fills them from the Trip. It sets the face picture and note colour by score band, the energy
 * class letter, the score, the distance and a reformatted date. Units and date order depend on
 * whether the default locale is exactly en_US.
 */
package fr.galmezo.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.galmezo.R;
import fr.galmezo.objects.Trip;
import fr.galmezo.utils.GecoStatic;

import java.util.List;
import java.util.Locale;

public class HistoricAdapter extends ArrayAdapter<Trip> {

	public HistoricAdapter(Context context, List<Trip> trips) {
		super(context, 0, trips);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A null convertView means there is no row to reuse, so the layout is inflated and the
		// child lookups are done once; reused rows take the cached holder from their tag instead.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.view_trajet, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.faceImageView = (ImageView) convertView
					.findViewById(R.id.face_imageView);
			viewHolder.noteTextView = (TextView) convertView
					.findViewById(R.id.note_textView);
			viewHolder.classeTextView = (TextView) convertView
					.findViewById(R.id.classe_textView);
			viewHolder.distanceTextView = (TextView) convertView
					.findViewById(R.id.distance_textView);
			viewHolder.titleTextView = (TextView) convertView
					.findViewById(R.id.comment_3_textView);
			viewHolder.dateTextView = (TextView) convertView
					.findViewById(R.id.trip_date_textView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Trip t = this.getItem(position);

		if (t != null) {

			Resources res = this.getContext().getResources();

			// Face
			double note = t.getScore();
			// Score bands: below 5 is bad, 5 up to but not including 8 is medium, and 8 up to but
			// not including 11 is good; a score of 11 or more matches no branch and sets neither
			// the face nor the colour.
			if (note < 5.0) {
				viewHolder.faceImageView.setImageResource(R.drawable.picto_bad);
				viewHolder.noteTextView.setTextColor(res
						.getColor(R.color.gray));
			} else if (note >= 5.0 && note < 8.0) {
				viewHolder.faceImageView
						.setImageResource(R.drawable.picto_medium);
				viewHolder.noteTextView.setTextColor(res
						.getColor(R.color.grayearl));
			} else if (note >= 8.0 && note < 11.0) {
				viewHolder.faceImageView
						.setImageResource(R.drawable.picto_good);
				viewHolder.noteTextView.setTextColor(res
						.getColor(R.color.green));
			}

			// TV Classe
			switch ((int) t.getClasseEnergetiqueTrajet()) {
			case 1:
				viewHolder.classeTextView.setText("A");
				viewHolder.classeTextView.setTextColor(res.getColor(R.color.A));
				break;
			case 2:
				viewHolder.classeTextView.setText("B");
				viewHolder.classeTextView.setTextColor(res.getColor(R.color.B));
				break;
			case 3:
				viewHolder.classeTextView.setText("C");
				viewHolder.classeTextView.setTextColor(res.getColor(R.color.C));
				break;
			case 4:
				viewHolder.classeTextView.setText("D");
				viewHolder.classeTextView.setTextColor(res.getColor(R.color.D));
				break;
			case 5:
				viewHolder.classeTextView.setText("E");
				viewHolder.classeTextView.setTextColor(res.getColor(R.color.E));
				break;
			default:
				viewHolder.classeTextView.setText("");
				viewHolder.classeTextView.setTextColor(res.getColor(R.color.A));
				break;
			}

			// TV Note
			viewHolder.noteTextView.setText(String.format("%2.1f",
					(t.getScore())));
			double distance = t.getDistance();

			// Parts 0 to 4 of the dash-split date are read, so the string needs at least five
			// parts. For parts p0 to p4, en_US shows "p3:p4 - p1/p2/p0" and other locales show
			// "p2/p1/p0 at p3:p4", using the localized at string.
			String[] stringDate = t.getDate().split("-");
			String date;
			// Only the exact en_US locale multiplies the distance by kmToMilesRatio; every other
			// locale, including other English ones, keeps the raw value.
			if (Locale.getDefault().toString().equals("en_US")) {
				// ENGLISH
				distance = distance * GecoStatic.kmToMilesRatio;
				date = stringDate[3] + ":" + stringDate[4] + " - "
						+ stringDate[1] + "/" + stringDate[2] + "/"
						+ stringDate[0];
			} else {
				// FRENCH
				date = stringDate[2] + "/" + stringDate[1] + "/"
						+ stringDate[0] + " " + res.getString(R.string.at)
						+ " " + stringDate[3] + ":" + stringDate[4];
			}

			// TV distance
			viewHolder.distanceTextView.setText(String.format("%.1f", distance));
			viewHolder.titleTextView.setText(t.getTitle());

			// TV Date
			viewHolder.dateTextView.setText(date);
		}

		return convertView;
	}

	/**
	 * Keeps a row's child views so that findViewById runs once per inflated row rather than on
	 * every bind.
	 */
	static class ViewHolder {

		ImageView faceImageView;
		TextView noteTextView;
		TextView classeTextView;
		TextView distanceTextView;
		TextView dateTextView;
		TextView titleTextView;
	}
}
