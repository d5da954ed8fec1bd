/*
 * Shows an expert's case-agency and project-agency prices taken from a Parcelable Fee list in the
 * fragment arguments, and starts a purchase for a tapped price. onCreateView scans the list. For
 * each fee whose name exactly matches one of the two service names, it stores the price, shows it,
 * sets the icon and only then attaches the click listener, so a row with no matching fee never
 * reacts. onClick requires a logged-in user before gotoActivity launches BuyServiceActivity with
 * the stored price and exp_id.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.usr.R;
import com.velvato.usr.data.Fee;
import com.velvato.usr.utils.Utility;

import java.util.ArrayList;

public class MyAgencyFragment extends Fragment implements View.OnClickListener {

    private TextView case_agency_tv, project_agency_tv;
    private LinearLayout llProjectAgency,llCaseAgency;
    private ImageView ivCaseAgency,ivProjectAgency;
    /**
     * Both prices stay 0 until a matching fee is found. They are read only in onClick, and that
     * runs only for rows that had a match.
     */
    private float feeCaseAgency;
    private float feeProjectAgency;
    private int exp_id;

    public MyAgencyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_agency, container, false);
        case_agency_tv = (TextView) view.findViewById(R.id.lawyer_homepage_case_agency_price_value);
        project_agency_tv = (TextView) view.findViewById(R.id.lawyer_homepage_special_agency_price_value);
        llCaseAgency =(LinearLayout)view.findViewById(R.id.lawyer_homepage_case_agency_ov);
        llProjectAgency =(LinearLayout)view.findViewById(R.id.lawyer_homepage_contract_draft_ov);
        ivCaseAgency =(ImageView)view.findViewById(R.id.lhp_case_agency_iv);
        ivProjectAgency=(ImageView)view.findViewById(R.id.lhp_project_agency_iv);

        Bundle bundle = getArguments();
        // The arguments must hold feeList and expert_id; size() is called on the list directly.
        ArrayList<Fee> feeArrayList = bundle.getParcelableArrayList("feeList");
        for (int i = 0; i < feeArrayList.size(); i++) {
            Fee fee = feeArrayList.get(i);
            // Names are compared exactly. If two fees share a name, the later one overwrites the
            // stored price and the shown text.
            if (fee.getFee_name().equals("案件代理")) {
                feeCaseAgency = fee.getPrice();
                case_agency_tv.setText(Float.toString(feeCaseAgency));
                ivCaseAgency.setBackgroundResource(R.drawable.lhp_case_agency);
                llCaseAgency.setOnClickListener(this);
            }
            if (fee.getFee_name().equals("项目代理")) {
                feeProjectAgency = fee.getPrice();
                project_agency_tv.setText(Float.toString(feeProjectAgency));
                ivProjectAgency.setBackgroundResource(R.drawable.lhp_project_agency);
                llProjectAgency.setOnClickListener(this);
            }
        }

        exp_id=bundle.getInt("expert_id");
        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the two agency rows register this listener, and each does so only after its price
        // was set.
        switch (view.getId()) {
            case R.id.lawyer_homepage_case_agency_ov:

                if (!AppContext.isLogined()) {
                    Utility.showRequireLoginDialog(getActivity());
                } else {
                    // The same name used to find the price is sent as svcName, so the service and
                    // its price stay paired.
                    gotoActivity("案件代理", feeCaseAgency);
                }
                break;

            case R.id.lawyer_homepage_contract_draft_ov:

                if (!AppContext.isLogined()) {
                    Utility.showRequireLoginDialog(getActivity());
                } else {
                    gotoActivity("项目代理", feeProjectAgency);
                }
                break;
        }
    }

    /**
     * Every extra except tradeType is sent as a string. For example, exp_id 7 becomes "7" and
     * price 500.0f becomes "500.0".
     */
    public void gotoActivity(String feeName, float price) {
        Intent intent = new Intent(getActivity(), BuyServiceActivity.class);
        intent.putExtra("tradeType", 99);
        intent.putExtra("svcName", feeName);
        intent.putExtra("destId", String.valueOf(exp_id));
        intent.putExtra("fee", String.valueOf(price));
        startActivityForResult(intent, 1000);
    }
}
