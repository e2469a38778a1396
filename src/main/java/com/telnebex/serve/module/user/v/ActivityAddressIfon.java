/*
 * Lets the user set a shop location. A one-shot Baidu location fix is shown on the map and
 * reverse-geocoded through the Baidu geocoder web API into an editable address field. Two spinners
 * choose a city and then one of its districts, from a region list fetched again on every resume.
 * Pressing next posts the address, the fix's coordinates, the chosen district id and the user's
 * mid. On success it opens either ActivityStopImage or ActivityStateExamine, depending on an
 * IsSetImg flag inside the JSON passed in the optional "tag" extra. The callbacks share mLocation,
 * regionId, and the two lists that back the spinners' adapters.
 */
package com.telnebex.serve.module.user.v;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telnebex.serve.R;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.message.entity.BaoJianType;
import com.telnebex.serve.module.user.entity.Address;
import com.telnebex.serve.util.LogUtil;
import com.telnebex.serve.util.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddressIfon extends TelneBexBaseActivity implements View.OnClickListener {

    TextView title;
    ImageView back;
    MapView mapView;
    Button nextButton;
    BaiduMap mBaiduMap;
    LocationClient mLocClient;
    BDLocation mLocation;
    EditText address;
    /**
     * Only the first fix moves the camera; any later fix just updates the location marker.
     */
    boolean isFirstLoc = true;
    Spinner spinner1;
    Spinner spinner2;
    /**
     * One Address per city from the region list, each holding its districts; backs spinner1 and is
     * refilled on every onResume.
     */
    List<Address> mList = new ArrayList<>();
    ArrayAdapter adapter1;
    ArrayAdapter adapter2;
    /**
     * District id sent as "region"; stays empty until a district is chosen, and is reset to empty
     * when the chosen city has no districts.
     */
    String regionId = "";
    /**
     * Raw JSON text from the launching intent; empty means none was given, which sends next()
     * straight to ActivityStopImage.
     */
    String tag = "";
    private int BAIDU_READ_PHONE_STATE = 100;
    /**
     * Cleared and refilled in place, never replaced, because adapter2 wraps this very list
     * instance; assigning a new list would leave the district spinner showing the old entries.
     */
    List<BaoJianType> districts = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_info);
        initView();

    }

    @Override
    protected void initView() {
        // The tag extra is optional; without it tag keeps its empty default.
        if (getIntent() != null && getIntent().hasExtra("tag")) {
            tag = getIntent().getStringExtra("tag");
        }
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        mapView = findViewById(R.id.map);
        address = findViewById(R.id.address);
        nextButton = findViewById(R.id.next_button);
        spinner1 = findViewById(R.id.spinner1);
        spinner2 = findViewById(R.id.spinner2);
        setView();
    }

    @Override
    protected void setView() {
        title.setText("位置信息");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        nextButton.setOnClickListener(this);
        // Both adapters wrap the live lists, so changes to mList or districts show only after
        // notifyDataSetChanged.
        adapter1 = new ArrayAdapter(this, R.layout.adapter_address_text, mList);
        spinner1.setAdapter(adapter1);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                districts.clear();
                districts.addAll(mList.get(i).getList());
                // The district spinner may keep its position and not call back: take the new city's first district.
                regionId = districts.isEmpty() ? "" : districts.get(0).getId();
                spinner2.setSelection(0);
                adapter2.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        adapter2 = new ArrayAdapter(this, R.layout.adapter_address_text, districts);
        spinner2.setAdapter(adapter2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A manual district pick overrides the default first district set by the city
                // listener.
                regionId = districts.get(i).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mBaiduMap = mapView.getMap();
        // Needed for the data passed to setMyLocationData to be drawn as the location marker.
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Kept for next(), which sends these coordinates; the address text, by contrast,
                // comes from the geocoder reply.
                mLocation = bdLocation;
                LogUtil.d("TAG", bdLocation.getLatitude() + "-------" + bdLocation.getLongitude());
                if (bdLocation != null && mapView != null) {
                    // The heading is a constant here, not taken from the fix.
                    MyLocationData locData = new MyLocationData.Builder().accuracy(bdLocation.getRadius()).
                            direction(100).latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
                    mBaiduMap.setMyLocationData(locData);
                    if (isFirstLoc) {
                        isFirstLoc = false;
                        LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                        mBaiduMap.animateMapStatus(u);
                    }
                    LogUtil.d("TAG", bdLocation.getLatitude() + "-------" + bdLocation.getLongitude() + "   --" + bdLocation.getAddress().address);
                    // Coordinates are joined as "latitude,longitude" for the geocoder's location
                    // parameter; its reply overwrites whatever the user has typed in the address
                    // field.
                    getAddress(bdLocation.getLatitude() + "," + bdLocation.getLongitude());
                    // These location-type checks only log; no branch changes what the screen does.
                    if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
                        LogUtil.d("TAG", "TypeGpsLocation");

                    } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                        LogUtil.d("TAG", "TypeNetWorkLocation");


                    } else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                        LogUtil.d("TAG", "TypeOffLineLocation");

                    } else if (bdLocation.getLocType() == BDLocation.TypeServerError) {
                        LogUtil.d("TAG", "TypeServerError");

                    } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
                        LogUtil.d("TAG", "TypeNetWorkException");

                    } else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                        LogUtil.d("TAG", "TypeCriteriaException");

                    }
                }
            }

        });
        initLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view is passed the activity's resume, pause and destroy, as Baidu's MapView
        // requires.
        mapView.onResume();
        // The city list is emptied before each fetch so returning to the screen does not duplicate
        // cities; districts is not cleared here, so the district spinner keeps its old entries
        // until a city is selected again.
        mList.clear();
        adapter1.notifyDataSetChanged();
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//返回百度经纬度坐标系，配合百度地图使用
        option.setScanSpan(0);//0 即仅定位一次
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//gps有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//需要POI结果
        option.setIgnoreKillProcess(false);//stop的时候不杀死定位进程
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);//过滤GPS仿真结果
        mLocClient.setLocOption(option);
        // The listener was registered in setView before this call, so the single fix has a
        // receiver when it arrives.
        mLocClient.start();
    }

    private void getData() {
        Map map = new TreeMap();
        map.put("url", "api/Merchant/GetRegionList");
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    // Only code 0 is read; any other code leaves the city list empty.
                    if (object.optInt("code") == 0) {
                        JSONArray data = object.getJSONArray("data");
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                Address address = new Address();
                                // Each element pairs a city name under Key with its districts
                                // under Value. getJSONArray throws if Value is missing, which ends
                                // the loop with the cities already added kept in mList but skips
                                // the adapter refresh below.
                                JSONObject city = data.getJSONObject(i);
                                address.setParent(city.optString("Key"));
                                JSONArray array = city.getJSONArray("Value");
                                List<BaoJianType> list = new ArrayList<>();
                                for (int x = 0; x < array.length(); x++) {
                                    JSONObject value = array.getJSONObject(x);
                                    BaoJianType district = new BaoJianType();
                                    district.setText(value.optString("RegionName"));
                                    district.setId(value.optString("Id"));
                                    list.add(district);
                                }
                                address.setList(list);
                                mList.add(address);
                            }
                            adapter1.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, "http://api.merchant-service.example/api/Merchant/GetRegionList");
    }

    private void getAddress(String local) {
        HttpUtils utils = new HttpUtils();
        // Plain GET with the location in the query string; pois=1 asks for nearby places, though
        // only formatted_address is read.
        String url = "http://api.map.baidu.com/geocoder/v2/?location=" + local + "&output=json&pois=1&ak=YOUR_BAIDU_AK";
        utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    // Status 0 is the only one handled; any other status leaves the address field
                    // as it was.
                    switch (obj.optInt("status")) {
                        case 0:
                            address.setText(obj.getJSONObject("result").optString("formatted_address"));
                            // Puts the cursor after the geocoded text so further typing appends to
                            // it.
                            address.setSelection(address.getText().length());
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtil.d("TAG", s + "----");

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_button:
                next();
                break;
        }
    }


    private void next() {
        // A send needs both a non-blank address and a location fix; missing either, the tap does
        // nothing and shows no message. regionId may still be empty and is sent as it is.
        if (!"".equals(address.getText().toString().trim()) && mLocation != null) {
            Map map = new TreeMap();
            map.put("mid", new UserData(this).getMid());
            map.put("address", address.getText().toString().trim());
            map.put("longitude", mLocation.getLongitude());
            map.put("latitude", mLocation.getLatitude());
            map.put("region", regionId);
            new Model().send(map, new OnRequestCallBack() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.optInt("code") == 0) {
                            // tag is parsed only when present; if IsSetImg is absent, optBoolean
                            // reads false and the flow goes to ActivityStopImage.
                            if (!"".equals(tag)) {
                                JSONObject json = new JSONObject(tag);
                                if (!json.optBoolean("IsSetImg")) {
                                    Intent intent = new Intent(ActivityAddressIfon.this, ActivityStopImage.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ActivityAddressIfon.this, ActivityStateExamine.class);
                                    startActivity(intent);
                                }
                                // This screen finishes in every success branch, so back does not
                                // return to it.
                                finish();
                            } else {
                                Intent intent = new Intent(ActivityAddressIfon.this, ActivityStopImage.class);
                                startActivity(intent);
                                finish();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {

                }
            }, "http://api.merchant-service.example/api/Merchant/SetShopAddress");
        }
    }


}
