/*
 * Shows one expert's profile (introduction, cases and papers) inside a fragment, using the expert
 * id and type taken from the fragment's arguments. Once the hosting activity exists,
 * onActivityCreated reads those values and calls getExpertData, which sends a GET request whose
 * JSON reply is written into three text views. The two tappable rows read the shared id and type
 * fields at tap time and pass them as extras to the next activity, so they only carry real values
 * after onActivityCreated has run.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.usr.R;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.Utility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAboutMeFragment extends Fragment {
    private TextView tvIntroduction;
    private TextView tvCase;
    private TextView tvPaper;
    /**
     * Set from the arguments bundle in onActivityCreated, then used both in the request URL and as
     * extras for the launched activities.
     */
    public int expert_id;
    public int expert_type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my_about_me, container, false);
        tvIntroduction = (TextView) view.findViewById(R.id.about_me_brief_introduction_content_ov);
        tvCase = (TextView) view.findViewById(R.id.about_me_case_content_ov);
        tvPaper = (TextView) view.findViewById(R.id.about_me_posten_content_ov);

        view.findViewById(R.id.about_me_brief_introduction_relative_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LawyerBriefInfoMainActivity.class);
                intent.putExtra("expert_type", expert_type);
                intent.putExtra("expert_id", expert_id);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.about_me_case_relative_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        view.findViewById(R.id.about_me_posten_relative_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PostenActivity.class);
                intent.putExtra("expert_type", expert_type);
                intent.putExtra("expert_id", expert_id);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments returns null unless setArguments was called before the fragment was added,
        // and Bundle.getInt returns 0 for any missing key.
        Bundle bundle = getArguments();
        this.expert_id = bundle.getInt("expert_id");
        this.expert_type = bundle.getInt("exper_type");
        // The request runs only after the id and type fields are set, so the URL carries the
        // values from the arguments.
        getExpertData();
    }

    private void getExpertData() {

        AsyncHttpClient client = HttpUtility.getClient();
        // The expert type goes in parameter t and the id in ei, e.g. type 2 and id 15 give
        // "...&t=2&ei=15".
        String url = "https://app.service.example/usr/ExpertInfo.do?v=1.0.3&t=" + expert_type + "&ei=" + expert_id;
        client.get(url,null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.v("response", response.toString());
                Log.v("get", "ok");
                try {
                    // optString returns the fallback text when "d" is absent, so a missing
                    // introduction does not throw.
                    tvIntroduction.setText(response.optString("d",
                            "律师未填写"));

                    // getJSONArray throws JSONException when "cs" is absent or not an array, which
                    // jumps to the catch and leaves the case and paper views unchanged.
                    JSONArray jsonArray_case = response.getJSONArray("cs");

                    StringBuilder str1 = new StringBuilder();
                    for (int i = 0; i < jsonArray_case.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray_case.get(i);
                        // Two cases give "1. <t>\n<cd>\n2. <t>\n<cd>\n", with an empty string for
                        // any missing field.
                        str1.append(i + 1).append(". ").append(object.optString("t")).append("\n").append(object.optString("cd")).append("\n");
                    }
                    tvCase.setText(str1.toString());

                    JSONArray jsonArray_paper = response.getJSONArray("pp");
                    StringBuilder str2 = new StringBuilder();
                    for (int i = 0; i < jsonArray_paper.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray_paper.get(i);
                        // Papers use the same numbered layout, with "pd" as the second line in
                        // place of "cd".
                        str2.append(i + 1).append(". ").append(object.optString("t")).append("\n").append(object.optString("pd")).append("\n");
                    }
                    tvPaper.setText(str2.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The reply can arrive after the fragment is detached, when getActivity is null
                // and no Toast can be shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), Utility.getErrorCodeDescription(statusCode), Toast.LENGTH_SHORT).show();
                }
            }

            // Called when the failed reply could be parsed as JSON. The other overload handles a
            // plain-text body.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // errorResponse is null when the request failed without a response body
                String message = errorResponse != null ? errorResponse.toString() : Utility.getErrorCodeDescription(statusCode);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                Log.v("fail", message);
            }
        });
    }
}
