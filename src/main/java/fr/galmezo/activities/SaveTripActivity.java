package fr.galmezo.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import fr.galmezo.ComputeManager;
import fr.galmezo.R;
import fr.galmezo.objects.UserResponse;
import fr.galmezo.objects.Vehicle;
import fr.galmezo.tasks.PostDataTask;
import fr.galmezo.utils.GecoStatic;

/**
 * Saving a trip by hand, opened by the save action of the recording notification with the log
 * file name, the vehicle and the last SEE values: the user names the trip and PostDataTask
 * stores and posts it. The page closes once the post has an answer without error.
 */
public class SaveTripActivity extends GecoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_save_trip, (ViewGroup) findViewById(R.id.geco_content));
        final String logData = getIntent().getStringExtra(GecoStatic.LOG_DATA_EXTRA);
        final double[] lastSee = getIntent().getDoubleArrayExtra(GecoStatic.LAST_SEE_EXTRA);
        Vehicle vehicle = (Vehicle) getIntent().getSerializableExtra(GecoStatic.VEHICLE_EXTRA);
        ((TextView) findViewById(R.id.save_vehicle)).setText(
                TextUtils.isEmpty(vehicle.getName()) ? vehicle.getType() : vehicle.getName());
        final EditText name = (EditText) findViewById(R.id.save_name);

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                new PostDataTask(SaveTripActivity.this, name.getText().toString(), lastSee,
                        ComputeManager.getGeolocations(), logData) {
                    @Override
                    protected void onPostExecute(UserResponse resp) {
                        super.onPostExecute(resp);
                        if (resp != null && resp.getException() == null) {
                            finish();
                        }
                    }
                }.execute();
            }
        });
    }
}
