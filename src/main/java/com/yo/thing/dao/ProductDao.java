/*
 * Sends the product requests: deleting a product, listing a user's products, polling creation
 * progress in batches and starting an automatic mixdown. Each method passes its fixed relative
 * path, the request bean and a String-typed callback to the inherited PostRequest and keeps no
 * state.
 */
package com.yo.thing.dao;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yo.thing.base.BaseDao;
import com.yo.thing.bean.product.AutoMixdownRequestBean;
import com.yo.thing.bean.product.DeleteProductReqBean;
import com.yo.thing.bean.product.GetProductsRequestBean;
import com.yo.thing.bean.product.GetProgressRequestBean;

/**
 * @explain 产品对象
 */
public class ProductDao extends BaseDao {

    // //////////////////////////static content//////////////////////////

    public final static String Get_Progress = "/json/product/progress/getBatch.json";//获取创作进度

    public final static String Get_Products = "/json/product/getList.json";//获取用户作品列表

    public final static String Get_Auto_Mixdown = "/json/product/create/auto.json";//快速生成混音

    public final static String Get_Event_DeleteProduce_Url = "/json/product/del.json";// 删除产品

    // //////////////////////////static method//////////////////////////

    public static void getDeleteProduce(DeleteProductReqBean requestBean, RequestCallBack<String> callBack) {
        // getDeleteProduce is the one method here without throws Exception. The other three make
        // the same PostRequest call but declare the exception, so their callers must catch or
        // declare it.
        PostRequest(Get_Event_DeleteProduce_Url, requestBean, callBack);
    }

    /**
     * 获取用户作品列表
     *
     * @throws Exception
     */
    public static void getProducts(GetProductsRequestBean requestBean,
                    RequestCallBack<String> callBack) throws Exception {
        PostRequest(Get_Products, requestBean, callBack);
    }

    /**
     * 获取创作进度
     *
     * @throws Exception
     */
    public static void getProgress(GetProgressRequestBean requestBean,
                    RequestCallBack<String> callBack) throws Exception {
        // The progress path ends in getBatch.json and takes its own GetProgressRequestBean. The
        // bean decides what the batch covers.
        PostRequest(Get_Progress, requestBean, callBack);
    }

    /**
     * 自动创建混音
     *
     * @param callBack
     * @throws Exception
     */
    public static void quickMixdown(AutoMixdownRequestBean requestBean,
                    RequestCallBack<String> callBack) throws Exception {
        PostRequest(Get_Auto_Mixdown, requestBean, callBack);
    }

}
