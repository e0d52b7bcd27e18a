/*
 * Shows a text file as a scrolling list of lines, with a slide-in catalogue panel, a tool panel, a
 * day/night colour toggle and an optional floating overlay window that keeps showing the text over
 * other apps. onCreate works out the file path from the intent: a data URI, a "path" extra, or
 * shared plain text that is first written to a timestamped .txt file. It then starts
 * ReadFileThread, and the Handler's what == 3 message delivers the lines, catalogue rows and
 * title-to-row map before inflateListView binds them. The reading position myPosition is shared by
 * the main list, catalogue jumps and the overlay list, so moving between them resumes near the
 * same row. For the overlay, createWindowManager must run before createDesktopLayout, which uses
 * the window manager and layout parameters it sets up.
 */
package com.jc.pugongyingyuedu;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jc.pugongyingyuedu.jcadapter.CatalogueOfReadingAdapter;
import com.jc.pugongyingyuedu.jcadapter.ContentOfReadingAdapter;
import com.jc.pugongyingyuedu.jcadapter.ContentOfXuanFuAdapter;
import com.jc.pugongyingyuedu.jcthread.ReadFileThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReadingActivity extends AppCompatActivity {
	/**
	 * Screen metrics are filled once in onCreate. They size and clamp the floating window, and
	 * scaleDensity turns dp into pixels as (int)(dp*density + 0.5): for example 300dp at density
	 * 2.0 gives 600px.
	 */
	static float scaleDensity;
	static int screenWidth;
	static float screenXdpi;
	static float screenYdpi;
	static int screenXpix;
	static int screenYpix;
	
	/**
	 * Set only when the intent carries neither a data string nor a "path" extra, which means it
	 * holds shared text; that text is then saved to a file so it can be read like any other.
	 */
	private boolean getShareFromAPP = false;
	String shareContentTitle = null;
	String shareContent = null;
	
	private int flag = 0;  // 只记录一次状态栏高度的标识位
	
	static TextView jinduView;//进度显示
	
	/**
	 * Index of the first visible row. It is updated when either list stops scrolling and by
	 * catalogue jumps, and restored with setSelection by inflateListView and the overlay list.
	 */
	public int myPosition = 0;  // 获取当前的精确位置
	/**
	 * Starts empty so the catalogue buttons show the "no catalogue" toast until the loader's
	 * message replaces it.
	 */
	ArrayList<Map<String,String>> muluList = new ArrayList<>();//目录
	
	
	static LinearLayout toolbarBGColorLayout;//工具栏
	
	static ImageView yueduchangjingtupian;
	// 悬浮窗内的元素
	static ListView linesOfContentXuanFu;// 悬浮窗内的列表

	static LinearLayout yanse;
	
	
	// 悬浮窗属性
	private WindowManager mWindowManager;//窗口管理器  
    private WindowManager.LayoutParams mLayout;//布局管理参数  
    private LinearLayout mDesktopLayout;
	
    /**
     * Status bar height in pixels, taken once in onWindowFocusChanged and subtracted from raw
     * touch y in both overlay touch listeners.
     */
    int top;
	static LinearLayout toolpanelshuomingView;
	private long startTime;
	private Typeface tf;
	
	// 悬浮窗拖动坐标
	float x;//当前触点位置  
    float y;  
    
    private AssetManager mgr;//字体
    /**
     * Path handed to ReadFileThread. It is also put back into the "path" extra when the overlay
     * returns to the app, so the new instance reopens the same file.
     */
    static String text;
    
    
    // 动画使用
    private Context readingActivityContext;
    
    /**
     * Maps each catalogue title to its row index in linesOfContent; it is null when the load
     * message carries no MULULOCATED entry.
     */
    private HashMap<String,Integer>  muLusAndPositions;
    
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		readingActivityContext = this;
        // The full-screen flag is applied before setContentView so the layout is measured without
        // the status bar.
        getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);                    
		setContentView(R.layout.activity_reading);
		
		// 颜色
		quanjvbeijing = (RelativeLayout)findViewById(R.id.quanjvbeijing_reading);
		// 工具栏
		toolbarBGColorLayout = (LinearLayout)findViewById(R.id.toolbar_reading);
		// 阅读情景
		yueduchangjingtupian = (ImageView)findViewById(R.id.yueduchangjing0);
		// 编码格式查询
		bianmageshiView = (LinearLayout)findViewById(R.id.bianmageshi);
		// 工具面板说明
		toolpanelshuomingView = (LinearLayout)findViewById(R.id.toolpanelshuoming);
	   scaleDensity = this.getResources().getDisplayMetrics().density;
	
	 // 进度显示
	 jinduView = (TextView)findViewById(R.id.jindu_statusbar_reading);
	 // Progress starts at 0% and changes only after the first scroll comes to rest.
	 jinduView.setText("0%");
	 

     
     	// 获取屏幕大小
     	DisplayMetrics dm = getResources().getDisplayMetrics();  
     	screenXdpi = dm.xdpi;
     	screenYdpi = dm.ydpi;
    	DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenXpix = metric.widthPixels;     // 屏幕宽度（像素）
        screenYpix = metric.heightPixels;    // 屏幕高度（像素）
						
		 // 工具面板
		 final LinearLayout toolPanelLayout = (LinearLayout)findViewById(R.id.toolpanel_in_reading);
		 // Both panels start hidden and are opened only by their buttons; the text list's item
		 // click closes them again.
		 toolPanelLayout.setVisibility(View.GONE);
		 
		 
		 // 目录
		 final ListView muluListView = (ListView)findViewById(R.id.catalogue_list_reading);
		 final LinearLayout muluLayout = (LinearLayout)findViewById(R.id.catalogue_in_reading);
		 muluLayout.setVisibility(View.GONE);
		 
		 //文件名
		 final TextView fileName = (TextView)findViewById(R.id.filename_statusbar_reading);
		 
		 // 字体
		 mgr = getAssets();//得到AssetManager 
		// TypeFace类为可绘制的文件创建一个新的TypeFace对象
		 tf=Typeface.createFromAsset(mgr, "fonts/myfontstyle.ttf");    
		 // 改变控件的字体
		 fileName.getPaint().setTypeface(tf);
		 jinduView.getPaint().setTypeface(tf);
		 
		 //显示文件    	
		 // ...............从其他APP进入方式
		   String sharedText = "";
		   String shuJuLy ="";
		   
		 // 自己的APP
		  Intent intent = getIntent();
		  // Null when the intent has no data URI, which is what selects between the three input
		  // sources below.
		  sharedText = intent.getDataString();
		  Bundle bundle = intent.getExtras();
		  if(bundle != null)
		   shuJuLy = bundle.getString("path");
		  
		  // An empty "path" extra counts as "no path", like a missing one.
		  if(shuJuLy == null || shuJuLy.isEmpty()){
			  shuJuLy = null;
		  }
		  String name = null;
		  // The name shown here is replaced a few lines down by the resolved path.
		  if(bundle != null){
		   name = bundle.getString("name");
		   fileName.setText(name);
		  }
		   
		   
		  try {
		   String tmpText = null;
		   if(sharedText != null){
			// 路径截取
			   if(sharedText.contains("storage/emulated/")){
				   sharedText = sharedText.substring(sharedText.indexOf("/storage/emulated/"), sharedText.length());
				   tmpText = Uri.decode(sharedText);
			   }else if(sharedText.contains("content:")){
				    Uri uri = Uri.parse(sharedText);
		            String[] proj = { MediaStore.Images.Media.DATA };
		            Cursor actualimagecursor = getContentResolver().query(uri,proj,null,null,null);
		            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		            actualimagecursor.moveToFirst();
		            tmpText = actualimagecursor.getString(actual_image_column_index);
		            actualimagecursor.close();
			   }else if(sharedText.startsWith("file:")){
				   tmpText = Uri.parse(sharedText).getPath();
			   }
			   
		   }
	
		   // A path resolved from the data string takes precedence over the "path" extra.
		   text = (tmpText == null) ? shuJuLy : tmpText;
			
			  fileName.setText(text);
			  
			  
		  // With no data string and no path, the text comes from EXTRA_TEXT and its last two
		  // characters are dropped before it is saved further down.
		  if(sharedText == null && shuJuLy == null){ 
			   
			   shareContentTitle = intent.getStringExtra(Intent.EXTRA_TITLE); 
			   shareContent = intent.getStringExtra(Intent.EXTRA_TEXT);           
			   shareContent = shareContent.substring(0, shareContent.length()-2);
			   getShareFromAPP = true;
		   }
		  } catch (Exception e) {
			  e.printStackTrace();
			  text = null;
		  }
					
			// 读取文件
			Context context = getApplicationContext();
			// These fields are static, so they are reset here rather than keeping the content of
			// an earlier instance.
			quanWenString = null;
			linesContentView = (ListView)findViewById(R.id.contentlist_reading);
			
			// Tapping any text row closes whichever panels are open. Each slides from a 40dp to a
			// 300dp downward offset, and visibility is set to GONE right after the animation
			// starts.
			linesContentView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//目录开关
					if(muluLayout.getVisibility()!=View.GONE){
						muluListView.setVisibility(View.VISIBLE);
						TranslateAnimation translateAnimation = new TranslateAnimation(0,0, (int) (40*scaleDensity + 0.5), (int) (300*scaleDensity + 0.5)); 
						translateAnimation.setDuration(400);
						translateAnimation.setInterpolator(readingActivityContext, android.R.anim.linear_interpolator);

						muluLayout.startAnimation(translateAnimation);  
						muluLayout.setVisibility(View.GONE);
					}
					
					//工具开关
					if(toolPanelLayout.getVisibility()!=View.GONE){
						TranslateAnimation translateAnimation = new TranslateAnimation(0,0, (int) (40*scaleDensity + 0.5), (int) (300*scaleDensity + 0.5)); 
						translateAnimation.setDuration(400);
						translateAnimation.setInterpolator(readingActivityContext, android.R.anim.linear_interpolator);

						toolPanelLayout.startAnimation(translateAnimation);  
						toolPanelLayout.setVisibility(View.GONE);
					}
				
				}
			});
			
			// 阅读进度
			linesContentView.setOnScrollListener(new AbsListView.OnScrollListener(){
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Progress is recomputed only when scrolling stops, as lastVisible*100/size +
					// 1 truncated to int. For example, with 50 lines and row 24 last visible,
					// 24*100/50 + 1 = 49, shown as "49%".
					if(scrollState == SCROLL_STATE_IDLE)  {
						myPosition = linesContentView.getFirstVisiblePosition();
						int jindu = linesContentView.getLastVisiblePosition();
						double jinduxishu = 100.0;
						jindu = (int) ((jindu*jinduxishu)/linesOfContent.size() + 1);
						jinduView.setText(jindu+"%");
						
					}
				}
				
			});


			// 目录
			AdapterView.OnItemClickListener muluClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					 TextView tvLoc = (TextView)view.findViewById(R.id.oneline_catalogue_reading);
					 
					 int location = 0;
					 // Looks up the clicked title in muLusAndPositions, trimming both sides, and
					 // jumps the text list to the row mapped to it. Titles that are not found leave
					 // the position unchanged.
					 if(muLusAndPositions.containsKey(tvLoc.getText().toString().trim())){
						 // The clicked title is compared after trimming both sides. The matching
						 // entry's row becomes both the list selection and myPosition, and the
						 // catalogue panel stays open after the jump.
						 Iterator iter = muLusAndPositions.entrySet().iterator();
						 
					        while(iter.hasNext()) {   
					            Map.Entry entry = (Map.Entry) iter.next();
					            Object key = entry.getKey();
					            if(key.toString().trim().equals((tvLoc.getText().toString()).trim())){
					           	 location =  Integer.parseInt(entry.getValue().toString());
					           	 myPosition = location;
					           	 break;
					             }
					         }
					    linesContentView.setSelection(location);
						return;
					 }
				}
			};
			
			muluListView.setOnItemClickListener(muluClickListener);

			
			
			// 目录按钮
			LinearLayout muluButton =  (LinearLayout)findViewById(R.id.mulu_reading);
			ImageView muluImageView =  (ImageView)findViewById(R.id.mulu_reading0);
			
			// 工具面板按钮
			LinearLayout shezhiButton =  (LinearLayout)findViewById(R.id.shezhi_reading);
			ImageView shezhiImageView =  (ImageView)findViewById(R.id.shezhi_reading0);
			
			//颜色
			yanse = (LinearLayout)findViewById(R.id.shezhi_linear_0_reading);
			
			// 接受读取文件消息
			Handler mainHandler = new Handler(){
	    		@Override
				public void handleMessage(Message msg) {
	    			if(msg.what == 3){
	    				linesOfContent = (ArrayList<Map<String,String>>)msg.getData().get("LINESOFCONTENT"); 
	    				muluList = (ArrayList<Map<String,String>>)msg.getData().get("MAPLINESOFMULU");
	    			    
	    				
	    				
	    				// 取出目录位置的值
	    				if(msg.getData().get("MULULOCATED")!=null){
	    					muLusAndPositions = (HashMap<String,Integer>)msg.getData().get("MULULOCATED");
	    				    
	    				}else{
	    					 // Only muluButton is disabled here; muluImageView still responds and
	    					 // falls back to the toast when muluList is empty.
	    					 muLusAndPositions = null;
	    					 // 无目录
	    					 muluButton.setEnabled(false);
	    				}
	    				
	    				
	    				
	    				if(muluList == null){
	    					System.out.println("muluList is null");
	    				}else{
	    					System.out.println("muluList is not null");    				}
	    				
	    				// 目录列表
	    				CatalogueOfReadingAdapter catalogueAdapter = new CatalogueOfReadingAdapter(context,muluList,tf);
	    				
	    				// 目录字体改变
	    				mgr = getApplicationContext().getAssets();//得到AssetManager 
	    				tf= Typeface.createFromAsset(mgr, "fonts/myfontstyle.ttf");    
	    				 // 改变控件的字体
	    				fileName.getPaint().setTypeface(tf);
	    				
	    				muluListView.setAdapter(catalogueAdapter);
	    				// Only the list is hidden here; the surrounding catalogue layout keeps
	    				// whatever visibility it had, and opening the panel sets both visible.
	    				muluListView.setVisibility(View.GONE);
	    				
	    				// 全文使用
	    				quanWenString = (String)msg.getData().get("QUANWENSTRING");
	    				
	    				// 装载
	    				inflateListView();
	    				
	    			}
	    			if(msg.what == 4){
	    				Toast.makeText(getApplicationContext(),"加载失败！", Toast.LENGTH_SHORT).show();
	    			}
	    			
	    		}
	    	};
	    	
	    	
	    	
	    	muluButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					// The catalogue toggles only once the load has produced rows. Opening slides
					// it up from a 300dp offset, and closing slides it down to 300dp and sets it
					// GONE; muluImageView repeats this logic.
					if(muluList.size()>0){
						
						 if(muluLayout.getVisibility() == View.GONE){
							muluListView.setVisibility(View.VISIBLE);
							muluLayout.setVisibility(View.VISIBLE);
							TranslateAnimation translateAnimation = new TranslateAnimation(0,0, (int) (300*scaleDensity + 0.5), 0); 
							translateAnimation.setDuration(400);
							translateAnimation.setInterpolator(readingActivityContext, android.R.anim.linear_interpolator);
							
							muluLayout.startAnimation(translateAnimation);
						}else{
							muluListView.setVisibility(View.VISIBLE);
							TranslateAnimation translateAnimation = new TranslateAnimation(0,0, 0, (int) (300*scaleDensity + 0.5)); 
							translateAnimation.setDuration(400);
							translateAnimation.setInterpolator(readingActivityContext, android.R.anim.linear_interpolator);
							muluLayout.startAnimation(translateAnimation);  
							
							muluLayout.setVisibility(View.GONE);
						} 
					}else{
						Toast toast = Toast.makeText(getApplicationContext(),"无目录或加载失败！", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				
	    	});
	    	
	    	
	    	
	    	
	    	muluImageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(muluList.size()>0){
						 if(muluLayout.getVisibility() == View.GONE){
							muluListView.setVisibility(View.VISIBLE);
							muluLayout.setVisibility(View.VISIBLE);
							TranslateAnimation translateAnimation = new TranslateAnimation(0,0, (int) (300*scaleDensity + 0.5), 0); 
							translateAnimation.setDuration(400);
							translateAnimation.setInterpolator(readingActivityContext, android.R.anim.linear_interpolator);
							
							muluLayout.startAnimation(translateAnimation);
						}else{
							muluListView.setVisibility(View.VISIBLE);
							TranslateAnimation translateAnimation = new TranslateAnimation(0,0, 0, (int) (300*scaleDensity + 0.5)); 
							translateAnimation.setDuration(400);
							translateAnimation.setInterpolator(readingActivityContext, android.R.anim.linear_interpolator);
							muluLayout.startAnimation(translateAnimation);  
							
							muluLayout.setVisibility(View.GONE);
						}
					}else{
						Toast toast = Toast.makeText(getApplicationContext(),"无目录或加载失败！", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
	    		
	    	});
	    	
	    	
	    	
	    	
	    	// 工具面板
	    	shezhiButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Tool panel toggle with a 200dp slide; the image button below does the same
					// with a 150dp slide.
					if(toolPanelLayout.getVisibility() == View.GONE){
						toolPanelLayout.setVisibility(View.VISIBLE);
						TranslateAnimation translateAnimation = new TranslateAnimation(0,0, (int) (200*scaleDensity + 0.5), 0); 
						translateAnimation.setDuration(400);
						translateAnimation.setInterpolator(readingActivityContext, android.R.anim.linear_interpolator);

						toolPanelLayout.startAnimation(translateAnimation);
					}else{
						TranslateAnimation translateAnimation = new TranslateAnimation(0,0, 0, (int) (200*scaleDensity + 0.5)); 
						translateAnimation.setDuration(400);
						translateAnimation.setInterpolator(readingActivityContext, android.R.anim.linear_interpolator);

						toolPanelLayout.startAnimation(translateAnimation);
						toolPanelLayout.setVisibility(View.GONE);
					}
				}
	    		
	    	});
	    	
	    	shezhiImageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(toolPanelLayout.getVisibility() == View.GONE){
						toolPanelLayout.setVisibility(View.VISIBLE);
						TranslateAnimation translateAnimation = new TranslateAnimation(0,0, (int) (150*scaleDensity + 0.5), 0); 
						translateAnimation.setDuration(400);
						translateAnimation.setInterpolator(readingActivityContext, android.R.anim.linear_interpolator);

						toolPanelLayout.startAnimation(translateAnimation);
					}else{
						TranslateAnimation translateAnimation = new TranslateAnimation(0,0, 0, (int) (150*scaleDensity + 0.5)); 
						translateAnimation.setDuration(400);
						translateAnimation.setInterpolator(readingActivityContext, android.R.anim.linear_interpolator);

						toolPanelLayout.startAnimation(translateAnimation);
						toolPanelLayout.setVisibility(View.GONE);
					}
				}
	    		
	    	});
	    	
	    	
	    	// 到悬浮窗
			ImageView xuanfuImageView = (ImageView)findViewById(R.id.xuanfu_reading0);
	    	LinearLayout xuanfuButton = (LinearLayout)findViewById(R.id.xuanfu_reading);
	    		    		    	
	    	xuanfuButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

			    	// The call order matters: createDesktopLayout writes into mLayout and adds the
			    	// view through mWindowManager, both of which createWindowManager creates. The
			    	// HOME intent then moves the app to the background and leaves the overlay
			    	// showing.
			    	createWindowManager();//得到一个WindowManager的对象  
					createDesktopLayout();//创建我们的悬浮窗布局   
					
					// 回到桌面
					Intent intent = new Intent("android.intent.action.MAIN");
			        intent.addCategory("android.intent.category.HOME");
			        startActivity(intent);
				}
	    		
	    	});
	    	
	    	
	    	xuanfuImageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					createWindowManager();//得到一个WindowManager的对象  
					createDesktopLayout();//创建我们的悬浮窗布局   
					
					// 回到桌面
					Intent intent = new Intent("android.intent.action.MAIN");
			        intent.addCategory("android.intent.category.HOME");
			        startActivity(intent);
				}
	    		
	    	});
	    	

	    	
	    	
	    	//如果是分享内容
	    	if(getShareFromAPP){	    		
				// Shared text is saved as UTF-8 with a trailing newline to xunfuyuedu/<current
				// millis>.txt under /storage/emulated/0, with the folder created if needed. text
				// then points at that file so it loads like any other, and any failure sets text
				// to null.
				FileOutputStream outStream = null;
				String path = null;
		
				 File filePath = null;
				 try {
						filePath = new File("/storage/emulated/0/"+"xunfuyuedu");
						if( !filePath.exists())
						 {
						filePath.mkdirs();
						}

						Date date = new Date();
						Long time = date.getTime();
						path = filePath + "/" + time + ".txt";  

						outStream = new FileOutputStream(path,true);
						OutputStreamWriter writer = new OutputStreamWriter(
						outStream,"UTF-8");

						writer.write(shareContent);
						writer.write("\n");
						writer.flush();
						writer.close();
						outStream.close();
						}catch (Exception e) { 
							Log.e("m", "file write error");
							path = null;
						} 
						text = path;
			}


					// The file is read on a background thread; its results come back through
					// mainHandler as a message with what == 3, a failure as what == 4.
					new ReadFileThread(mainHandler,text).start();
					
				
							
					// 阅读情景
					yueDuChangJing = (LinearLayout)findViewById(R.id.yueduchangjing);
								
					// 按钮
					yueDuChangJing.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Resources r = getResources();
							// Flips between 0 and 1 on each tap. Because the flag is static, its
							// value carries over to later instances of this activity in the same
							// process.
							changJingFlag = (changJingFlag == 1) ?  0: 1;
							
							
							// State 1 paints the four themed views with quanjvyanyese and shows
							// the day icon; state 0 uses quanjvyanse and the night icon. The text
							// list itself is not recoloured here.
							if(changJingFlag == 1){
								// 背景
								quanjvbeijing.setBackgroundColor(r.getColor(R.color.quanjvyanyese));
								toolbarBGColorLayout.setBackgroundColor(r.getColor(R.color.quanjvyanyese));
								muluListView.setBackgroundColor(r.getColor(R.color.quanjvyanyese));
								yanse.setBackgroundColor(r.getColor(R.color.quanjvyanyese));
								yueduchangjingtupian.setImageResource(R.drawable.day);
								
								
							}
							if(changJingFlag == 0){	
								// 背景
								quanjvbeijing.setBackgroundColor(r.getColor(R.color.quanjvyanse));
								toolbarBGColorLayout.setBackgroundColor(r.getColor(R.color.quanjvyanse));
								muluListView.setBackgroundColor(r.getColor(R.color.quanjvyanse));
								yanse.setBackgroundColor(r.getColor(R.color.quanjvyanse));
								System.out.println(String.valueOf(R.color.quanjvyanse));
								yueduchangjingtupian.setImageResource(R.drawable.night);
								
							}
						}
					});
					
					
					// 工具面板说明
					toolpanelshuomingView.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							tiShiDialogReading();
						}
					});
					
					// 编码格式查询
					bianmageshiView.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// 组件的信息存于在它的包名和类名之中。这些信息可以通过ComponentName类对象进行设置。
							// 你可以为特定的component构造ComponentName对象，并且在Intent对象中利用setComponent
							// （）或setClass()进行设置。接着，你把Inent对象传递给startActivity()或者startService()。        
							// 启动成功之后，系统会实例化ComponentName中指定的组件（component）并调用适当的方法。
							Bundle bundle = new Bundle();
	                        // Opens WebActivity with an empty extras bundle.
	                        ComponentName comp = new ComponentName(ReadingActivity.this,WebActivity.class);
	                		Intent intent = new Intent();
	                		intent.setComponent(comp);
	                		intent.putExtras(bundle);

	                		// 启动
	                		startActivity(intent);
						}
					});
					
	}
	
	
	// .............................................方法.................................................
	
	// 装载正文
	private void inflateListView(){
		
		// 如果要改变显示效果，需要对应建立一个适配器
		// 将contentAdapter中的数据与已创建的list_item的view中的相应项目绑定
		ContentOfReadingAdapter contentAdapter = new ContentOfReadingAdapter(ReadingActivity.this,linesOfContent,0,tf);
				
		// 布局行填装数据
		linesContentView.setAdapter(contentAdapter);
		// The adapter is rebuilt on each call, after a load and when the overlay returns to the
		// app, and the list then jumps to the shared myPosition.
		linesContentView.setSelection(myPosition);
	}
	
	
	
	// ...............................悬浮窗........................
	
	private void createDesktopLayout(){  

		// A window already floating is taken down before the new one is added.
		if(mDesktopLayout != null && mDesktopLayout.getParent() != null){
			mWindowManager.removeView(mDesktopLayout);
		}
		// Inflated with the application context, since the view lives in a system window and not
		// in this activity's hierarchy.
		mDesktopLayout = (LinearLayout)LayoutInflater.from(getApplication()).inflate(R.layout.layout_xuanfu,null);
		ImageView toClose = (ImageView)mDesktopLayout.findViewById(R.id.guan_xunfu);
		ImageView toHome = (ImageView)mDesktopLayout.findViewById(R.id.fanhui_xuanfu);
		ImageView toMove = (ImageView)mDesktopLayout.findViewById(R.id.move_xunfu);
		
		System.out.println("screenXdpi,screenYdpi: "+ screenXdpi + "  " + screenYdpi);
		System.out.println("screenXpix,screenYpix:"+ screenXpix+ " " + screenYpix);
		System.out.println("caleDensity:   " + scaleDensity);
		
		
		// 悬浮窗宽为屏幕宽度的3/4，高为屏幕高度的1/3
		mLayout.width = screenXpix/4*3;
    	mLayout.height = screenYpix/3;
    	System.out.println("mLayout.width,mLayout.height: "+ mLayout.width + "  " + mLayout.height);
		
    	// 获取当前屏幕的宽度和高度
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	mLayout.x = screenXpix/2 - mLayout.width/2;  
        mLayout.y = screenYpix/3;
        System.out.println("mLayout.x,mLayout.y: "+ mLayout.x + "  " + mLayout.y);
        
        mWindowManager.addView(mDesktopLayout, mLayout);//最后把我们的 布局添加到WindowManager中
        
        // 获得listview
        linesOfContentXuanFu = (ListView)mDesktopLayout.findViewById(R.id.linesofcontent_xuanfu);
        
        if(linesOfContentXuanFu == null){
        	System.out.println("linesOfContentXuanFu is null  ");
        }
      
        // 阅读进度
        linesOfContentXuanFu.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				if(scrollState == SCROLL_STATE_IDLE)  {
					myPosition = linesOfContentXuanFu.getFirstVisiblePosition();
				}
			}
		});

        
        // 悬浮窗点击事件 
        // 列表数据
    	if(linesOfContentXuanFu==null){
    		System.out.println("xuanfu.listView==null");
    		System.exit(0);
    	}
    	
    	// Transparent divider and selector with zero divider height make the lines run together
    	// without visible separators or press highlights.
    	linesOfContentXuanFu.setDivider(new ColorDrawable(Color.TRANSPARENT));
    	linesOfContentXuanFu.setSelector(new ColorDrawable(Color.TRANSPARENT));
    	linesOfContentXuanFu.setDividerHeight(0);
    	     	
    	if(linesOfContent == null){
    		System.out.println("linesOfContent is null  ");
    	}
    	
    	// 如果要改变显示效果，需要对应建立一个适配器
		// 将xuanfuAdapter中的数据与已创建的list_item的view中的相应项目绑定
		ContentOfXuanFuAdapter xuanfuAdapter = new ContentOfXuanFuAdapter(ReadingActivity.this,linesOfContent, 1);
		
    	
        linesOfContentXuanFu.setAdapter(xuanfuAdapter);
        linesOfContentXuanFu.setSelection(myPosition);
        
        
    	//退出  
        toClose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// closeDesk calls System.exit, which ends the whole process, including the overlay
				// and this activity.
				closeDesk();
			}
        	
        });
    	
    	
        // 回到APP
        toHome.setOnClickListener(new View.OnClickListener(){

			// Returning rebinds the main list at myPosition and removes the overlay. It then
			// starts this activity with text as the "path" extra and no data URI, so the new
			// instance takes the path branch and not the shared-text branch.
			@Override
			public void onClick(View v) {
				
				// 重绘listview
				inflateListView();
				// 删除view  
				mWindowManager.removeView(mDesktopLayout);//这个方法是删除这个悬浮窗  
					    	
				// 调取APP的Activity
				ComponentName comp = new ComponentName(ReadingActivity.this,ReadingActivity.class);
        		Intent intent = new Intent();
        		intent.setComponent(comp);
        		intent.putExtra("path", text);
        			        		
        		// 启动
        		startActivity(intent);
        		
			}        	
        });
        
        
        
        // 移动
        toMove.setOnTouchListener(new View.OnTouchListener(){
        	// Drag offset inside the resize handle, recorded on ACTION_DOWN and reset to 0 on
        	// ACTION_UP.
        	float mTouchStartX;//触摸位置，相对于该控件本身的位置  
    	    float mTouchStartY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//获取相对屏幕的坐标，即以屏幕左上角为原点  
	            x = event.getRawX(); 
	            y = event.getRawY() - top;  
				
	            switch (event.getAction()) {  
	            case MotionEvent.ACTION_DOWN:  
	                //获取相对View的坐标，即以此View左上角为原点  
	                mTouchStartX = event.getX();  
	                mTouchStartY = event.getY();  
	                break;  
	            case MotionEvent.ACTION_MOVE:  
	                
	                if(mLayout.x<0){
	                	mLayout.x =0;
	                }
	                
	            	
	                if(mLayout.y<0){
	                	mLayout.y =0;
	                }
	                
	                // 宽度
	                mLayout.width = (int) (x-mLayout.x+(int) (35*scaleDensity + 0.5) - mTouchStartX);
	                
	                // 高度
	                mLayout.height = (int) (y-mLayout.y+(int) (35*scaleDensity + 0.5)- mTouchStartY);
	                System.out.println("mLayout.height:"+mLayout.height);
	                
	                // Width is kept within 40% to 90% of screen width and height within 30% to 90%
	                // of screen height. The upper bound is applied last, so it wins if the two
	                // ever overlap.
	                if(mLayout.width<=(screenXpix*0.4)){
	                	mLayout.width = (int) (screenXpix*0.4);
	                }
	                if(mLayout.height<=(screenYpix*0.3)){
	                	mLayout.height = (int) (screenYpix*0.3);
	                }
	                
	                
	                if(mLayout.width>=(screenXpix*0.9)){
	                	mLayout.width = (int) (screenXpix*0.9);
	                }
	                if(mLayout.height>=(screenYpix*0.9)){
	                	mLayout.height = (int) (screenYpix*0.9);
	                }
	                
	               
	                System.out.println("mLayout.x:"+mLayout.x);
	                System.out.println("mLayout.y:"+mLayout.y);
	                System.out.println(".........................");
	                System.out.println("mLayout.height:"+mLayout.height);
	                
			    	mWindowManager.updateViewLayout(mDesktopLayout, mLayout);
	                
	                System.out.println("mLayout.x:"+mLayout.x);
	                System.out.println("mLayout.y:"+mLayout.y); 
	                
	                break;  
	            case MotionEvent.ACTION_UP:  
	                mTouchStartX = mTouchStartY = 0;  
	                break;  
	            }  
				
				return true;
			}
        });
        
        // 使悬浮窗可以拖动         
        mDesktopLayout.setOnTouchListener(new View.OnTouchListener() {        
            float mTouchStartX;//触摸位置，相对于该控件本身的位置  
    	    float mTouchStartY;  
            @Override    
            public boolean onTouch(View v, MotionEvent event) { 
            	//获取相对屏幕的坐标，即以屏幕左上角为原点  
	            x = event.getRawX(); 
	            y = event.getRawY() - top;  
	            switch (event.getAction()) {  
	            case MotionEvent.ACTION_DOWN:  
	                //获取相对View的坐标，即以此View左上角为原点  
	                mTouchStartX = event.getX();  
	                mTouchStartY = event.getY();  
	                break;  
	            case MotionEvent.ACTION_MOVE:  
	            	
	            	//更新浮动窗口位置参数  
	              
	            	mLayout.x = (int) (x - mTouchStartX);  
	            	mLayout.y = (int) (y - mTouchStartY); 
	            	mWindowManager.updateViewLayout(v, mLayout);//刷新显示   
	                
	                
	            	break;  
	            case MotionEvent.ACTION_UP:  
	            	//更新浮动窗口位置参数  
	              
	            	mLayout.x = (int) (x - mTouchStartX);  
	            	// The final position is applied again on release before the grab offset is
	            	// cleared.
	            	mLayout.y = (int) (y - mTouchStartY); 
	            	mWindowManager.updateViewLayout(v, mLayout);//刷新显示   
	                mTouchStartX = mTouchStartY = 0;  
	                break;  
	            }  
            	return true;
            }
            
    });
        
	}
	

	
	
	//获取屏幕上半部分的高度  
	   
	@Override  
	public void onWindowFocusChanged(boolean  hasFocus) {  
		super.onWindowFocusChanged(hasFocus);  
	   
		// The visible frame's top is the status bar height. flag makes only the first focus change
		// record it, so later focus changes do not overwrite top.
		Rect rect = new Rect();  
		Window window = getWindow();  
		window.getDecorView().getWindowVisibleDisplayFrame(rect);  
		if(flag == 0){
			top = rect.top;// 状态栏高度
			flag = 1;
		}
	 
		
	}
	
	
	// 关闭当前界面
	private void showDesk() {
		// Ends only this activity, unlike closeDesk.
		finish();
		}
	// 退出
	private void closeDesk() {
	    
		// Ends the entire process, not just this activity, so every window of the app disappears
		// together.
		System.exit(0);
		}
	
	//创建WindowManager  
	private void createWindowManager(){  
	    //取得系统窗体  
	    mWindowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
	    //窗体的布局样式              
	    mLayout = new WindowManager.LayoutParams();  
	      
	    // 设置图标的显示类型-----允许触屏   
	     mLayout.type = LayoutParams.TYPE_PHONE;     
	   
	    // 不获取按键焦点，窗口外的触摸交给后面的窗口
	    mLayout.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
	      
	    //设置悬浮窗口长宽数据      
	    mLayout.width = LayoutParams.WRAP_CONTENT;  
	    // Width and height start as WRAP_CONTENT and are overwritten in createDesktopLayout with
	    // fractions of the screen. With LEFT|TOP gravity, x and y are pixel offsets from the
	    // top-left corner. FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL keeps key input from the
	    // overlay and passes outside touches to the windows behind it.
	    mLayout.height = LayoutParams.WRAP_CONTENT;  
	      
	    //设置悬浮窗的开始位置  
	    mLayout.gravity = Gravity.LEFT | Gravity.TOP;  
	    //显示内容  
	    mLayout.format = PixelFormat.RGBA_8888;  
	   
	}  
	
	   
	   
	 /**
	  * A new dialog is built on every tap of the tool panel's help item. The warning follows from
	  * myPosition being the first visible row: restoring it shows a partly scrolled row from its
	  * start.
	  */
	 private void tiShiDialogReading(){
			AlertDialog.Builder builder = new AlertDialog.Builder(ReadingActivity.this);
	        builder.setTitle("说明");
	        builder.setMessage("在悬浮窗口和阅读窗口切换时，文章可能会定位到前一段，请注意！");
	        builder.setIcon(R.drawable.tishipic);
	        AlertDialog ad = builder.create();
	        ad.show();

	 }
	 
	 
	/**
	 * These are static, so they outlive any one instance. A new ReadingActivity started from the
	 * overlay sees the previous list and content until its own load message arrives.
	 */
	static RelativeLayout quanjvbeijing = null;
	static String quanWenString = null;
	/**
	 * Rows are string maps produced by ReadFileThread; the field is null until the first what == 3
	 * message and is read by both the main and overlay adapters.
	 */
	static ArrayList<Map<String,String>> linesOfContent = null;
	static ListView linesContentView = null;
	
	
	static LinearLayout yueDuChangJing;//阅读情景
    /**
     * 0 is the starting scene, so the first tap switches to state 1.
     */
    static int changJingFlag = 0;
    
    static LinearLayout bianmageshiView;
}
