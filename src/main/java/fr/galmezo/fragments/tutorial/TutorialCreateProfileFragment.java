/*
 * Lets the new driver set a pseudo and a picture, then goes home. The page loads the single driver
 * row and shows its pseudo and picture. A picked image only changes picturePath and the preview.
 * Validate writes both values back to the row, hands the pseudo to GecoApp and replaces this page
 * with HomeFragment.
 */
package fr.galmezo.fragments.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.fragments.GecoFragment;
import fr.galmezo.fragments.home.HomeFragment;
import fr.galmezo.objects.Driver;
import fr.galmezo.utils.FileUtils;
import fr.galmezo.utils.GecoStatic;
import fr.galmezo.views.ProfilImageView;

/**
 * After the account creation: pseudo and picture of the local driver, then home.
 */
public class TutorialCreateProfileFragment extends GecoFragment {

    /**
     * Request code that ties the picker's answer to onActivityResult.
     */
    private static final int PICK_PICTURE = 1;

    private ProfilImageView picture;
    /**
     * The path to save on validate; it starts as the stored one and stays that way unless a
     * picture is picked.
     */
    private String picturePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tutorial_profile, container, false);
        final RuntimeExceptionDao<Driver, Integer> dao = GecoApp.getInstance().getDbhelper().getDriverDao();
        // The driver is always the row with id 1.
        final Driver driver = dao.queryForId(1);
        final EditText pseudo = (EditText) v.findViewById(R.id.profile_pseudo);
        picture = (ProfilImageView) v.findViewById(R.id.profile_picture);
        pseudo.setText(driver.getPseudo());
        picturePath = driver.getPicturePath();
        picture.setDriverPicture(picturePath);
        v.findViewById(R.id.profile_choose_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks any app that returns content for an image; the answer comes back through
                // onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE);
            }
        });
        v.findViewById(R.id.profile_validate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                driver.setPseudo(pseudo.getText().toString().trim());
                driver.setPicturePath(picturePath);
                // Saves the trimmed pseudo and the current path to the same row with id 1.
                dao.update(driver);
                // GecoApp also gets the new pseudo, so parts of the app that read it from there
                // see the change.
                GecoApp.getInstance().setPseudo(driver.getPseudo());
                getGecoActivity().replaceFragment(new HomeFragment(), "home", false);
            }
        });
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, a different request or a missing Intent leaves the previous path and
        // picture unchanged.
        if (requestCode == PICK_PICTURE && resultCode == Activity.RESULT_OK && data != null) {
            picturePath = FileUtils.getPathFromUri(getActivity(), data.getData());
            picture.setDriverPicture(picturePath);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: an empty header and no footer.
        setUpHeader(GecoStatic.HEADER_EMPTY);
        getGecoActivity().displayFooter(false);
    }
}
