/*
 * Lists the server's challenges in the content frame that GecoActivity's onCreate builds, under a
 * header set to its back state. GetChallengeTask fetches them, and its listener turns each one
 * into a single text line for a plain ArrayAdapter. The empty view gets its no-challenge text only
 * once the answer has arrived.
 */
package fr.galmezo.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.galmezo.R;
import fr.galmezo.objects.challenge.network.GetChallengeResponse;
import fr.galmezo.tasks.GetChallengeTask;
import fr.galmezo.utils.GecoStatic;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's challenges (GetChallengeTask), one line each: name and description.
 */
public class ChallengeActivity extends GecoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent's onCreate must run first because it creates the geco_content frame; as a
        // subclass, this screen gets no start page and no start tasks from it.
        getLayoutInflater().inflate(R.layout.activity_challenge, (ViewGroup) findViewById(R.id.geco_content));
        getHeaderView().setState(GecoStatic.BACK_POSITION);
        final ListView list = (ListView) findViewById(R.id.challenge_list);
        list.setEmptyView(findViewById(R.id.challenge_empty));
        new GetChallengeTask(null, new GetChallengeTask.Listener() {
            @Override
            public void getChallengeTaskResponse(List<GetChallengeResponse> challenges) {
                List<String> lines = new ArrayList<String>();
                // A null answer leaves lines empty, so the list falls back to the empty view with
                // no_challenge.
                if (challenges != null) {
                    for (GetChallengeResponse c : challenges) {
                        // A challenge without a description is its name alone; name "X" with
                        // description "Y" gives the two-line item "X\nY".
                        lines.add(c.getDescription() != null ? c.getName() + "\n" + c.getDescription() : c.getName());
                    }
                }
                ((TextView) findViewById(R.id.challenge_empty)).setText(R.string.no_challenge);
                list.setAdapter(new ArrayAdapter<String>(ChallengeActivity.this, android.R.layout.simple_list_item_1, lines));
            }
        }).execute();
    }
}
