package android.databinding;

import android.view.View;

import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.databinding.ActivityNaviListBinding;
import com.pelledor.carbluetooth.databinding.ItemNaviListBinding;

/**
 * Maps the app's two bound layouts to their binding classes, for DataBindingUtil. The tags are the
 * ones the binding classes check on the layout root.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 21;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_navi_list:
                return ActivityNaviListBinding.bind(view, bindingComponent);
            case R.layout.item_navi_list:
                return ItemNaviListBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Neither layout has a merge root, so no binding spans several views.
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/activity_navi_list_0".equals(tag)) {
            return R.layout.activity_navi_list;
        }
        if ("layout/item_navi_list_0".equals(tag)) {
            return R.layout.item_navi_list;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // 0 is every property, 1 the "item" variable of ItemNaviListBinding.
        switch (id) {
            case 0:
                return "_all";
            case 1:
                return "item";
        }
        return null;
    }
}
