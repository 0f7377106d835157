/*
 * Displays one prayer-lamp record passed in as JSON text: the lamp image, the name, the wish and
 * times, and the result image and text. initParms parses the "data" extra into obj, initView binds
 * the two image views and calls showData, and a tap on the result image opens it in BigImageAct.
 * If the extra is missing or not valid JSON, obj stays null and nothing is filled in.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.utils.bigimg.BigImageAct;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的灯图
 *
 */
public class MyLightAct extends QTBaseActivity implements View.OnClickListener{

    @Override
    public int bindLayout() {
        return R.layout.a_mylight;
    }

    private JSONObject obj;
    @Override
    public void initParms(Bundle parms) {
        if(parms!=null){
        	String str=parms.getString("data");
        	if(!StringUtils.isEmpty(str)){
        		try {
					// A parse failure is only logged and leaves obj null.
					obj=new JSONObject(str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        }
    }
    
    private ImageView ivImage,ivResult;

    @Override
    public void initView() {
       setTitle("我的灯图", "", true);
       ivImage=(ImageView)aq.id(R.id.ivImage).getView();
       // The result image is the only click target, and onClick handles just its id.
       ivResult=(ImageView)aq.id(R.id.ivResult).clicked(this).getView();
       showData();
    }
    private void showData(){
    	if(obj!=null){
    		ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE+obj.optString("blImage"), ivImage, R.drawable.icon_110);                                            
    		aq.id(R.id.tvName).text("祈福灯");
    		aq.id(R.id.tvPName).text(getStr(obj.optString("name"), ""));
    		aq.id(R.id.tvWish).text(getStr(obj.optString("wish"), ""));
    		aq.id(R.id.tvTime).text(getStr(obj.optString("createTime"), ""));
    		String lightTime=obj.optString("lightTime");
    		// Values longer than 15 characters keep only their first 16, so a 19-character time
    		// loses its last 3; shorter values are shown whole.
    		if(lightTime.length()>15){
    			lightTime=lightTime.substring(0, 16);
    		}
    		aq.id(R.id.tvResultTime).text("结果上传时间: "+getStr(lightTime, ""));
    		String serveImg=obj.optString("serveImg");
    		// The result image is hidden when there is no serveImg, so it can be tapped only when
    		// a path exists.
    		if(StringUtil.isEmpty(serveImg)){
    			aq.id(R.id.ivResult).gone();
    		}else{
    			aq.id(R.id.ivResult).visible();
    			ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE+serveImg, ivResult, R.drawable.a39_16);    			
    		}
    		
    		String serveResult=obj.optString("serveResult");
    		aq.id(R.id.tvResult).text(getStr(serveResult, ""));
    		// State 1 hides the result block and state 2 shows it with the finished icon; any
    		// other value shows the pending icon and leaves the block's visibility as the layout
    		// sets it.
    		int state=obj.optInt("state");
    		if(state==1){//待提供
    			aq.id(R.id.llResult).gone();
    			aq.id(R.id.ivState).visible().background(R.drawable.c01);
    		}else if(state==2){//已完成
    			aq.id(R.id.llResult).visible();
    			aq.id(R.id.ivState).visible().background(R.drawable.zz14);
    		}else{
    			aq.id(R.id.ivState).visible().background(R.drawable.c01);
    		}
    	}
    }
    private ArrayList<String> paths=new ArrayList<>();
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ivResult:
			// paths is reused, so it is cleared first; the viewer gets a one-item list opened at
			// index 0.
			paths.clear();
			String serveImg=obj.optString("serveImg");
			if(!StringUtil.isEmpty(serveImg)){
				paths.add(CloubApi.SERVLET_URL_IMAGE+serveImg);
				showBigImage(paths, 0);
			}
			break;
		
		}
	}
	public void showBigImage(ArrayList<String> paths,int positon){
   		BigImageAct.ShowBigImage(act, positon, paths, 0,false);
    }

}
