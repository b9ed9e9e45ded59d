/*
 * Calls HttpGetUtils' synchronous GET and POST on the stub backend's courier endpoint. Before
 * login the answer's data is "relogin". After Flow.loggedIn(Flow.COURIER), the POST returns that
 * courier's profile, whose user_name is checked.
 */
package com.evsatro.updatehelper;

import static org.junit.Assert.assertEquals;

import com.evsatro.Flow;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The synchronous requests carry the login token as CommonUtils.getHeader() does.
@RunWith(RobolectricTestRunner.class)
public class HttpGetUtilsTest {
    private static final String COURIER = "https://www.courier-api.example/Api/Courier/getCourier";

    @Before
    public void setUp() {
        Flow.freshBackend();
    }

    @Test
    public void requestsCarryTheLoginToken() throws Exception {
        assertEquals("relogin", new JSONObject(HttpGetUtils.getRequestGet(COURIER)).getString("data"));
        Flow.loggedIn(Flow.COURIER);
        JSONObject answer = new JSONObject(HttpGetUtils.getURLResponsePost(COURIER, "a=1"));
        assertEquals("王快跑", answer.getJSONObject("data").getString("user_name"));
    }
}
