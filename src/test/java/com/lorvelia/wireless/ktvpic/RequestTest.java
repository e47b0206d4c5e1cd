/*
 * Checks how the request helper reports each kind of answer to its listener: a page the picture
 * server does not have, a picture that is not JSON, and a page of the picture list.
 */
package com.lorvelia.wireless.ktvpic;

import static com.lorvelia.wireless.ktvpic.PictureHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvelia.wireless.ktvpic.api.Config;
import com.lorvelia.wireless.ktvpic.api.To8toParameters;
import com.lorvelia.wireless.ktvpic.api.To8toRequestInterfaceImp;
import com.lorvelia.wireless.ktvpic.api.To8toResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	@Rule
	public PictureHost host = new PictureHost();

	@Test
	public void aMissingPageOrAnswerThatIsNoJsonComesBackAsAnException() throws Exception {
		final List<String> answers = new ArrayList<String>();
		for (String url : new String[] { "http://pic.images.example/none", "http://pic.images.example/116/116_01.png",
				Config.TUKU_URL }) {
			To8toParameters parameters = new To8toParameters();
			parameters.addParam("url", url);
			parameters.addParam("requestype", "get");
			parameters.addParam("hx", "118");
			parameters.addParam("p", "1");
			parameters.addParam("pg", "2");
			// The tag passed is the number of answers so far (0, 1, then 2), so each entry records
			// which request it came from as well as how it ended.
			new To8toRequestInterfaceImp().dorequest(parameters, new To8toResponseListener() {
				public void onComplete(JSONObject json, int tag) {
					answers.add(tag + " " + json.optJSONArray("content").length());
				}

				public void onException(Exception e, int tag) {
					answers.add(tag + " " + e.getClass().getSimpleName());
				}
			}, null, answers.size());
			// Waits for exactly one more answer before the next request, so the three run one
			// after another and the list keeps their order.
			final int n = answers.size() + 1;
			assertTrue(await(() -> answers.size() == n));
		}
		// The 404 reaches onException as an IOException, the PNG bytes fail to parse as JSON, and
		// the list with p=1 and pg=2 gives a page of two pictures.
		assertEquals("[0 IOException, 1 JSONException, 2 2]", answers.toString());
	}
}
