package core.app.mvp.model;

import com.vallanor.bean.DynamicBean;
import com.vallanor.bean.DynamicDetailBean;
import com.vallanor.bean.MyDynamicListBean;
import com.vallanor.bean.ReleaseDynamicBean;

import core.app.mvp.http.ApiCallback;
import core.app.mvp.http.ApiClient;
import core.app.mvp.http.ApiPaths;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls about dynamics (posts): the square list, own list, detail, like, release and delete.
 */
public class DynamicModel extends UploadModel {

    /**
     * params: type (5, 1, 2, 4), keyword, page and, after the first page, time.
     */
    public void loadDynamicList(ApiCallback<DynamicBean> callback, Map<String, Object> params) {
        ApiClient.post(ApiPaths.DYNAMIC_LIST, params, callback);
    }

    public void loadMyDynamics(ApiCallback<MyDynamicListBean> callback, int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        ApiClient.post(ApiPaths.DYNAMIC_MINE, params, callback);
    }

    public void loadDynamicDetail(ApiCallback<DynamicDetailBean> callback, int dynamicId) {
        Map<String, Object> params = new HashMap<>();
        params.put("dynamic_id", dynamicId);
        ApiClient.post(ApiPaths.DYNAMIC_DETAIL, params, callback);
    }

    /**
     * Toggles the like of a dynamic; type 1 = dynamic.
     */
    public void zan(ApiCallback<String> callback, int dynamicId, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("dynamic_id", dynamicId);
        params.put("type", type);
        ApiClient.post(ApiPaths.DYNAMIC_ZAN, params, callback);
    }

    /**
     * params: cont, type (scope), dian_id, sex, small_age, large_age, dian_range, follow, imgs.
     */
    public void releaseDynamic(ApiCallback<ReleaseDynamicBean> callback, Map<String, Object> params) {
        ApiClient.post(ApiPaths.DYNAMIC_RELEASE, params, callback);
    }

    public void deleteDynamic(ApiCallback<String> callback, int dynamicId) {
        Map<String, Object> params = new HashMap<>();
        params.put("dynamic_id", dynamicId);
        ApiClient.post(ApiPaths.DYNAMIC_DELETE, params, callback);
    }
}
