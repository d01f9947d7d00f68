/*
 * Tests for the my-vehicles list in the profile. The first test, under the US locale, reads the
 * three vehicles present at start. It edits the first, which is chosen for trips and so has no
 * delete button, deletes the second and adds one through "more". The second test, under fr_FR,
 * looks a vehicle up by registration and holder trigram. The default locale is captured when the
 * test object is made and restored after each test. Rows are made and bound straight from the
 * RecyclerView's adapter, so labels can be read for every item without laying out the list.
 */
package fr.galmezo.fragments.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.ScreenTestBase;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.objects.Vehicle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * J18: the vehicles list (label from name, model or type), a vehicle edited and deleted (not the
 * one chosen for trips), "more"
 * opening the form outside fr_FR and the registration lookup in fr_FR.
 */
public class ProfileMyVehiclesFragmentTest extends ScreenTestBase {

    /**
     * JUnit builds a new instance for each test, so this holds the locale from before the test
     * changed it.
     */
    private final Locale locale = Locale.getDefault();
    private GecoActivity activity;

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void vehiclesEditedDeletedAndAdded() {
        Locale.setDefault(Locale.US);
        openVehicles();
        // The three vehicles present at start, in stored order.
        assertEquals(Arrays.asList("Citadine essence", "Berline diesel", "Monospace diesel"), labels());

        row(0).performClick();
        idle();
        assertEquals("Citadine", ((Spinner) activity.findViewById(R.id.vehicle_type_spinner)).getSelectedItem());
        assertEquals(View.GONE, activity.findViewById(R.id.vehicle_delete_bt).getVisibility()); // chosen for trips
        type(R.id.vehicle_name_edit, "Ma Clio");
        ((Spinner) activity.findViewById(R.id.vehicle_gearbox_spinner)).setSelection(1);
        tap(activity, R.id.vehicle_save_bt);
        assertEquals("Ma Clio", labels().get(0));
        assertEquals("Automatique", vehicles().get(0).getBoiteVitesse());

        row(1).performClick();
        idle();
        // The second vehicle is not the one chosen for trips, so it can be deleted.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vehicle_delete_bt).getVisibility());
        tap(activity, R.id.vehicle_delete_bt);
        assertEquals(Arrays.asList("Ma Clio", "Monospace diesel"), labels());

        tap(activity, R.id.fragment_myvehicle_bt_more);
        // A new form has nothing to delete.
        assertEquals(View.GONE, activity.findViewById(R.id.vehicle_delete_bt).getVisibility());
        type(R.id.vehicle_power_edit, "70");
        type(R.id.vehicle_mass_edit, "1100");
        type(R.id.vehicle_consumption_edit, "5.5");
        tap(activity, R.id.vehicle_save_bt);
        // The added vehicle has no name, so it is labelled by its type.
        assertEquals(Arrays.asList("Ma Clio", "Monospace diesel", "Citadine"), labels());
    }

    @Test
    public void frenchRegistrationLookupSavesTheVehicle() {
        Locale.setDefault(Locale.FRANCE);
        openVehicles();
        tap(activity, R.id.fragment_myvehicle_bt_more);
        type(R.id.create_vehicle_immat, "AB-123-CD");
        type(R.id.create_vehicle_trigram, "DUP"); // not the holder's
        tap(activity, R.id.create_vehicle_search);
        assertEquals(activity.getString(R.string.vehicle_not_found), ShadowToast.getTextOfLatestToast());
        // A failed lookup saves nothing: still the three vehicles left by the start.
        assertEquals(3, vehicles().size());

        type(R.id.create_vehicle_trigram, "REN");
        tap(activity, R.id.create_vehicle_search);
        // A lookup that succeeds saves the vehicle at once, labelled by its model.
        assertEquals("Clio IV", labels().get(3));
        Vehicle saved = vehicles().get(3);
        // Every field is stored as a string, including power, mass and consumption.
        assertEquals(Arrays.asList("Citadine", "Essence", "Manuelle", "75", "1090", "5.2"), Arrays.asList(saved.getType(),
                saved.getMotorisation(), saved.getBoiteVitesse(), saved.getPuissance(), saved.getMasse(), saved.getConsommation()));
    }

    private void openVehicles() {
        activity = start();
        tap(activity, R.id.footer_profile);
        tap(activity, R.id.profile_my_vehicles);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static List<Vehicle> vehicles() {
        return GecoApp.getInstance().getDbhelper().getVehicleDao().queryForAll();
    }

    /** Row i as the list's adapter makes and binds it. */
    @SuppressWarnings("unchecked")
    private View row(int i) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.vehicle_listview);
        RecyclerView.Adapter adapter = list.getAdapter();
        // View type 0 is asked for every row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        // The count is read again on each pass, so it follows the adapter's current data.
        for (int i = 0; i < ((RecyclerView) activity.findViewById(R.id.vehicle_listview)).getAdapter().getItemCount(); i++) {
            labels.add(((TextView) row(i).findViewById(R.id.vehicle_name)).getText().toString());
        }
        return labels;
    }
}
