/*
 * Shows the medicines of one medicine zone, passed in the launching intent, narrowed by a
 * two-level class hierarchy and by the user's current city. One request fetches every class of the
 * zone into the flat list allZoneChildren; top-level classes are those with parentId 0, and the
 * children of a class are found by scanning that list for a matching parentId. Control runs as a
 * chain: pick the first top-level class that has children, then its first child, then resolve the
 * city by location, then load that child's medicines for the city into the grid. The header
 * (banner, class grid, child list and empty view) is attached to the grid on the first medicine
 * load. progressLayout shows each step's state, and retry restarts the chain from the class fetch.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.banner.Indicators.PagerIndicator;
import com.fenbetor.android.widget.banner.SliderLayout;
import com.fenbetor.android.widget.banner.SliderTypes.BaseSliderView;
import com.fenbetor.android.widget.banner.SliderTypes.SliderImageView;
import com.fenbetor.android.widget.banner.animation.SliderAnimation;
import com.fenbetor.android.widget.gridview.GridViewForScrollView;
import com.fenbetor.android.widget.helper.ListViewHelper;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.listview.HorizontalListView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.MedicineRequests;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineZoneChildModel;
import com.fenbetor.egodrug.purchaser.model.MedicineZoneModel;
import com.fenbetor.egodrug.purchaser.module.details.ShopMedicineDetailActivity;
import com.fenbetor.egodrug.purchaser.module.details.adapter.MedicineAdapter;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.MedicineZoneFirstAdapter;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.MedicineZoneSecondAdapter;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;
import com.fenbetor.ylzpay.utils.DensityUtil;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeMedicineTypeActivity extends BaseActivity {

    private GridViewWithHeaderAndFooter gridMedicines;
    private MedicineAdapter medicineAdapter;
    private List<MedicineInfoBean> medicines = new ArrayList<>();

    private View headerView;
    private GridViewForScrollView zoneGrid;
    private MedicineZoneFirstAdapter zoneAdapter;
    private List<MedicineZoneChildModel> zoneItems = new ArrayList<>();
    /**
     * Id of the chosen top-level class, -1 until one is chosen; loadSubZones does nothing while it
     * is not positive.
     */
    private long selectedZoneId = -1;
    private HorizontalListView subZoneList;
    private MedicineZoneSecondAdapter subZoneAdapter;
    private List<MedicineZoneChildModel> subZoneItems = new ArrayList<>();
    /**
     * Id of the chosen child class, -1 until one is chosen; loadMedicinesByCity sends no request
     * while it is not positive.
     */
    private long selectedSubZoneId = -1;
    /**
     * Every class returned for the zone, at both levels, replaced on each successful fetch; both
     * click handlers and loadSubZones scan it by parentId.
     */
    private List<MedicineZoneChildModel> allZoneChildren = new ArrayList<>();

    private View emptyView;
    private View emptyAllView;
    private ProgressLayout progressLayout;
    private SliderLayout bannerSlider;

    private MedicineZoneModel medicineZone;

    /**
     * Height in pixels of the window content view, set in onWindowFocusChanged and used to size
     * the empty view; it stays 0 until focus first arrives.
     */
    private int contentHeight;
    /**
     * True until the first medicine load, which attaches the header and adapter to the grid
     * exactly once.
     */
    private boolean firstLoad = true;

    /**
     * The zone travels as a serializable extra under "zone", which loadMedicineZone reads back.
     */
    public static void enterActivity(Context context, MedicineZoneModel data) {
        Intent intent = new Intent(context, HomeMedicineTypeActivity.class);
        intent.putExtra("zone", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_medicine_type);

        // The order matters: bindListeners needs the grid and progressLayout from initViews, and
        // loadZoneData needs both the zone and the views.
        loadMedicineZone();
        initViews();
        bindListeners();
        loadZoneData();
    }

    private void loadMedicineZone() {
        medicineZone = (MedicineZoneModel) getIntent().getSerializableExtra("zone");
    }

    private void initViews() {
        showModuleTitle("");

        gridMedicines = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_type);
        emptyAllView = findViewById(R.id.lay_empty_all);

        initZoneViews();

        // The adapter is created here but only set on the grid in loadMedicineByCity, after the
        // header has been added.
        medicineAdapter = new MedicineAdapter(this, medicines);
        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);

        ListViewHelper.setup(gridMedicines);
    }

    private void initZoneViews() {
        // Inflated with no parent and kept off screen until the first medicine load adds it, so
        // its views can be filled before then.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_home_medicine_type, null);

        zoneGrid = (GridViewForScrollView) headerView.findViewById(R.id.gv_type_first);
        zoneAdapter = new MedicineZoneFirstAdapter(this, zoneItems);
        zoneGrid.setAdapter(zoneAdapter);
        zoneGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A class with no child in allZoneChildren is refused with a toast, and the
                // current selection stays. Example: with classes {id 5, parent 0} and {id 7,
                // parent 5}, clicking 5 finds 7 and goes on.
                MedicineZoneChildModel data = zoneItems.get(position);
                if (data != null) {
                    boolean haveChild = false;
                    for (MedicineZoneChildModel zone : allZoneChildren) {
                        if (zone.getParentId() == data.getMedicineZoneClassId()) {
                            haveChild = true;
                            break;
                        }
                    }

                    if (!haveChild) {
                        makeToast("该分区暂无药品");
                        return;
                    }

                    // Single selection: clear every flag, then set the clicked one, so the adapter
                    // shows one checked item.
                    for (MedicineZoneChildModel model : zoneItems) {
                        model.setCheck(false);
                    }
                    data.setCheck(true);
                    selectedZoneId = data.getMedicineZoneClassId();
                    zoneAdapter.notifyDataSetChanged();

                    // Rebuilds the child list for the new class, selects its first child and
                    // starts the location and medicine load.
                    loadSubZones();
                }
            }
        });

        subZoneList = (HorizontalListView) headerView.findViewById(R.id.lv_type_second);
        subZoneAdapter = new MedicineZoneSecondAdapter(this, subZoneItems);
        subZoneList.setAdapter(subZoneAdapter);
        subZoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing another child class re-runs the location lookup, so the grid reloads
                // for that class.
                MedicineZoneChildModel data = subZoneItems.get(position);
                if (data != null) {
                    for (MedicineZoneChildModel model : subZoneItems) {
                        model.setCheck(false);
                    }
                    data.setCheck(true);
                    selectedSubZoneId = data.getMedicineZoneClassId();
                    subZoneAdapter.notifyDataSetChanged();

                    requestLocation();
                }
            }
        });

        emptyView = headerView.findViewById(R.id.lay_empty);

        bannerSlider = (SliderLayout) headerView.findViewById(R.id.slide_banner);
        // The banner uses the accordion transformer, a custom animation and a duration of 6000.
        bannerSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        bannerSlider.setCustomAnimation(new SliderAnimation());
        bannerSlider.setDuration(6000);
    }

    private void bindListeners() {
        gridMedicines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail page for the tapped medicine's id.
                MedicineInfoBean data = medicines.get(position);
                if (data != null) {
                    ShopMedicineDetailActivity.enterActivity(mContext, data.getMedicineId());
                }
            }
        });

        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry restarts the whole chain from the class fetch.
                loadZoneData();
            }
        });
    }

    private void loadZoneData() {
        // With no zone, only a toast is shown; no request is made and the progress state stays as
        // it is.
        if (medicineZone != null) {
            showModuleTitle(medicineZone.getMedicineZoneName());

            showBanner();

            loadZoneChildren();
        } else {
            makeToast("");
        }
    }

    private void showBanner() {
        // cfImgUrl is split on ';' and each piece becomes one slider, so "a.png;b.png" gives two
        // sliders.
        if (medicineZone == null || StringUtil2.isEmpty(medicineZone.getCfImgUrl())) {
            bannerSlider.setVisibility(View.GONE);
        } else {
            List<String> imgList = StringUtil2.splitToList(medicineZone.getCfImgUrl(), ";");
            if (imgList != null && imgList.size() > 0) {
                for (int i = 0; i < imgList.size(); i++) {
                    SliderImageView view = new SliderImageView(this);
                    view.setImageUrl(imgList.get(i)).setScaleType(BaseSliderView.ScaleType.Fit);
                    bannerSlider.addSlider(view);
                }

                // The indicator and auto-cycling are turned on only when at least one slider was
                // added; otherwise the banner is hidden.
                if (bannerSlider.getSliderCount() > 0) {
                    bannerSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
                    bannerSlider.startAutoCycle();
                    bannerSlider.setVisibility(View.VISIBLE);
                } else {
                    bannerSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                    bannerSlider.stopAutoCycle();
                    bannerSlider.setVisibility(View.GONE);
                }
            } else {
                bannerSlider.setVisibility(View.GONE);
            }
        }
    }

    private void loadZoneChildren() {
        // The progress view stays up until a later step in the chain calls showContent or
        // showError.
        progressLayout.showProgress();

        Map<String, Object> inMap = new HashMap<String, Object>();
        inMap.put("medicineZoneId", medicineZone.getMedicineZoneId());
        MedicineRequests.findMedicineZoneClasses(inMap, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.isSuccess()) {
                    List<MedicineZoneChildModel> tempList = (List<MedicineZoneChildModel>) response.getEntity();
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                    }

                    // The previous class set is replaced entirely, so later parentId scans see
                    // only this zone's current classes.
                    allZoneChildren.clear();
                    allZoneChildren.addAll(tempList);

                    // With no classes at all, the page-wide empty view is shown and the chain
                    // stops here.
                    if (tempList.size() <= 0) {
                        emptyAllView.setVisibility(View.VISIBLE);

                        progressLayout.showContent();
                    } else {
                        emptyAllView.setVisibility(View.GONE);

                        zoneItems.clear();
                        for (MedicineZoneChildModel temp : tempList) {
                            // Only classes with parentId 0 are top level; each starts unchecked
                            // before the auto-selection below.
                            if (temp.getParentId() == 0) {
                                temp.setCheck(false);
                                zoneItems.add(temp);
                            }
                        }

                        // 查第一个有下级的选中
                        boolean haveSeleted = false;
                        // Selects the first top-level class that has at least one child. Example:
                        // tops A (id 1) and B (id 2), with children only under 2, selects B.
                        if (zoneItems.size() > 0) {
                            for (MedicineZoneChildModel data : zoneItems) {
                                // 判断有无下级
                                boolean haveChild = false;
                                for (MedicineZoneChildModel zone : allZoneChildren) {
                                    if (zone.getParentId() == data.getMedicineZoneClassId()) {
                                        haveChild = true;
                                        break;
                                    }
                                }

                                if (haveChild) {
                                    selectedZoneId = data.getMedicineZoneClassId();
                                    data.setCheck(true);
                                    haveSeleted = true;
                                    break;
                                }
                            }
                        }
                        // If no top-level class has children, the empty-all view ends the chain;
                        // otherwise loadSubZones continues it, with the progress view still
                        // showing.
                        if (!haveSeleted) {
                            emptyAllView.setVisibility(View.VISIBLE);

                            progressLayout.showContent();
                        } else {
                            emptyAllView.setVisibility(View.GONE);

                            loadSubZones();
                        }
                        // Notified after the check flags are set, so the grid draws the selection.
                        zoneAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On a server-side failure, the server message (if any) is toasted and the
                    // error state with retry is shown.
                    String msg = "";
                    if (!StringUtil2.isEmpty(response.getMessage())) {
                        msg = response.getMessage();
                    }
                    makeToast(msg);

                    progressLayout.showError();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);

                // After the base callback handles the Volley error, the page switches to its error
                // state.
                progressLayout.showError();
            }
        });
    }

    private void loadSubZones() {
        // Does nothing until a top-level class is selected (id > 0).
        if (selectedZoneId > 0) {
            subZoneItems.clear();
            for (MedicineZoneChildModel data : allZoneChildren) {
                if (data.getParentId() == selectedZoneId) {
                    // These objects are shared with allZoneChildren and may still carry an earlier
                    // check, so each is reset before the first is checked.
                    data.setCheck(false);
                    subZoneItems.add(data);
                }
            }

            // Both callers first check that children exist, so this error branch runs only if that
            // scan and this one disagree.
            if (subZoneItems.size() <= 0) {
                String msg = "";
                makeToast(msg);

                progressLayout.showError();
            } else {
                if (subZoneItems.size() > 0) {
                    subZoneItems.get(0).setCheck(true);
                    selectedSubZoneId = subZoneItems.get(0).getMedicineZoneClassId();
                }
                subZoneAdapter.notifyDataSetChanged();

                // Goes on to the location lookup, whose city feeds the medicine request.
                requestLocation();
            }
        }
    }

    /**
     * onLocated is ignored; the chain waits for address resolution to get the city. Either error
     * callback puts the page into its error state.
     */
    private void requestLocation() {
        // 获取当前定位
        LocationHelper.getInstance().requestLocationDetail(new LocationHelper.FullLocationListener() {
            @Override
            public void onLocated(LatLng latLng) {

            }

            @Override
            public void onAddressResolved(LatLng latLng, String city, String address) {
                loadMedicinesByCity(city);
            }

            @Override
            public void onLocateError(String msg) {
                makeToast("");

                progressLayout.showError();
            }

            @Override
            public void onCityError(String msg) {
                makeToast("");

                progressLayout.showError();
            }
        });
    }

    private void loadMedicinesByCity(String city) {
        if (selectedSubZoneId > 0) {
            // Only the first call adds the header and sets the adapter; later calls reuse them.
            if (firstLoad) {
                firstLoad = false;
                gridMedicines.addHeaderView(headerView);
                gridMedicines.setAdapter(medicineAdapter);
            }

            Map<String, Object> inMap = new HashMap<String, Object>();
            inMap.put("cityName", city);
            inMap.put("medicineZoneClassId", selectedSubZoneId);
            MedicineRequests.findMedicineZoneClassRelations(inMap, new JsonResponseCallback(this) {
                @Override
                public void onSuccess(ResponseEntity response) {
                    if (response.isSuccess()) {
                        List<MedicineInfoBean> tempList = (List<MedicineInfoBean>) response.getEntity();
                        if (tempList == null) {
                            tempList = new ArrayList<>();
                        }

                        // With no medicines, the empty view is shown below the child list and the
                        // grid is cleared.
                        if (tempList.size() <= 0) {
                            makeToast("该专区暂无药品");

                            emptyView.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
                            // The height is fixed only while it is still WRAP_CONTENT, so it is
                            // set once. Example: contentHeight 1600, child list bottom 600, and
                            // 40dp at density 3 giving 120, so 1600 - 600 - 120 = 880 px.
                            if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                                lp.height = contentHeight - subZoneList.getBottom() - DensityUtil.dip2px(HomeMedicineTypeActivity.this, 40);
                                emptyView.setLayoutParams(lp);
                            }
                            // Clearing keeps the previous class's medicines from staying in the
                            // grid.
                            medicines.clear();
                            medicineAdapter.notifyDataSetChanged();

                            progressLayout.showContent();
                        } else {
                            emptyView.setVisibility(View.GONE);

                            // Replaces, not appends, so each class shows only its own medicines.
                            medicines.clear();
                            medicines.addAll(tempList);

                            medicineAdapter.notifyDataSetChanged();

                            progressLayout.showContent();
                        }
                    } else {
                        String msg = "";
                        if (!StringUtil2.isEmpty(response.getMessage())) {
                            msg = response.getMessage();
                        }
                        makeToast(msg);

                        progressLayout.showError();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);

                    progressLayout.showError();
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, so contentHeight is measured again from the
        // android.R.id.content view's top and bottom.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        View v = getWindow().findViewById(android.R.id.content);
        int contentTop = v.getTop();
        int contentBottom = v.getBottom();
        contentHeight = contentBottom - contentTop;
    }

    @Override
    public void onStop() {
        // Auto-cycling is stopped only when there is more than one slider, the same condition
        // onResume uses to restart it.
        if (bannerSlider != null && bannerSlider.getSliderCount() > 1) {
            bannerSlider.stopAutoCycle();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreate, so with exactly one slider the cycling that showBanner
        // started is stopped here and the indicator hidden.
        if (bannerSlider.getSliderCount() > 1) {
            bannerSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
            bannerSlider.startAutoCycle();
        } else {
            bannerSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            bannerSlider.stopAutoCycle();
        }
    }
}
