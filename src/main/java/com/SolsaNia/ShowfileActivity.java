/*
 * Shows a PDF whose file name is the last path segment of a share URL. If no local copy exists, it
 * first downloads the file into the yingjiapdf folder on external storage. It also lets the user
 * share that URL, with a thumbnail, through the WX API. onCreate registers the API, binds the
 * views and passes the intent's "url" extra to init, which parses the fields and then either
 * displays the stored copy or starts downLoad. The thumbnail is fetched by DownImages after
 * display. The popup's entries set SCENETYPE, and share then reads it through getReq.
 */
package com.SolsaNia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaNia.common.Constant;
import com.SolsaNia.utils.StringUtils;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ShowfileActivity extends Activity implements OnPageChangeListener{

	
private static int UPDATE=0;
/**
 * Static, so the last chosen scene is shared by every instance of the activity; each share entry
 * writes it just before calling share.
 */
private static int SCENETYPE=1;			// 1-->session    2-->pyq    3-->favorite
private PopupWindow window;

//初始化控件
private TextView tv_gname,tv_title;
private ImageView iv_back,iv_more;
private PDFView pdfView;
private ProgressBar pb;
private LinearLayout ll_pb;
/**
 * filename is set by init from shareurl and set again in downLoad from the requested URL; every
 * localPdf lookup uses it.
 */
private String url,title,shareurl,summary,imgurl,filename;
private IWXAPI api;
private Bitmap imgBmp;
private ProgressDialog pdialog;
public static final String TEST_FILE = "383473b4-b5e0-4bdf-861f-d61534ea7eb3.pdf";
/**
 * Follows the visible page through onPageChanged and is the start page passed to the viewer.
 */
private Integer pageNumber=1;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_showfile);
	api = WXAPIFactory.createWXAPI(this, Constant.WXAPPID, false);
	api.registerApp(Constant.WXAPPID);
	initView();
	
	
	url=getIntent().getStringExtra("url");
	
	init();
}

private void init() {
	// The intent's url is a set of key=value pairs joined by "lukun". All the text after the
	// first '=' is the value.
	String[] para=url.split("lukun");  //标题 封面 摘要
	for(int i=0;i<para.length;i++){
		if(para[i].split("=")[0].equals("title")){
			// The limit of 2 keeps any later '=' in the value, so "title=A=B" gives the title
			// "A=B".
			title=para[i].split("=",2)[1];
		}else if(para[i].split("=")[0].equals("shareurl")){
			shareurl=para[i].split("=",2)[1];
		}else if(para[i].split("=")[0].equals("imgurl")){
			// "imgurl=" splits to just ["imgurl"], since trailing empty strings are dropped, so
			// imgurl stays null and no thumbnail is fetched below.
			if(para[i].split("=").length>1)
			imgurl=para[i].split("=",2)[1];
		}else if(para[i].split("=")[0].equals("context")){
			summary=para[i].split("=",2)[1];
		}
	}
	tv_title.setText(title);
	// The file name is the URL's last segment, so ".../docs/a.pdf" is stored as "a.pdf".
	String[] name=shareurl.split("/");
	filename=name[name.length-1];
	File file=localPdf(filename);
	if(file!=null && file.exists()){
		if(imgurl!=null)
			new DownImages().execute(imgurl);
		display(file, true);
	}else{
		new downLoad().execute(shareurl);
	}
	
}

/**
 * Resolves a name inside the download folder and returns it only when its canonical parent is that
 * folder. A name like "../x.pdf" gives null, and so does an IOException. Callers treat null as
 * "not available".
 */
private File localPdf(String name) {
	File dir=new File(Environment.getExternalStorageDirectory()+"/yingjiapdf/");
	File file=new File(dir, name);
	try {
		if(dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile()))
			return file;
	} catch (IOException e) {
		e.printStackTrace();
	}
	return null;
}

private void initView() {
	pdialog=new ProgressDialog(this);
	pdialog.setTitle("提示");
	pdialog.setCancelable(false);
	pdialog.setMessage("正在下载,请稍后...");
	tv_gname=(TextView) findViewById(R.id.tv_gname);
	iv_more=(ImageView) findViewById(R.id.iv_more);
	pdfView=(PDFView) findViewById(R.id.pdfView);
	pb=(ProgressBar) findViewById(R.id.progressBar1);
	tv_title=(TextView) findViewById(R.id.tv_title);
	ll_pb=(LinearLayout) findViewById(R.id.ll_pb);
	iv_back=(ImageView) findViewById(R.id.iv_back);
	iv_back.setOnClickListener(listener);
	iv_more.setOnClickListener(listener);
	
}
//设置进度条 百分比
private void initPb(int progress){
	// 0 and 100 get fixed messages, and any other value shows a percentage, so 42 shows "已下载42%".
	if(progress==0)
		tv_gname.setText("正在下载中");
	else if(progress==100)
		tv_gname.setText("已完成");
	else
		tv_gname.setText("已下载"+progress+"%");
	pb.setMax(100);
	pb.setProgress(progress);
}
private void ShowPopupWindow() {
	
	LinearLayout popView=(LinearLayout) LayoutInflater.from(this)
			.inflate(R.layout.popmenu, null);
	LinearLayout ll_py=(LinearLayout) popView.findViewById(R.id.ll_py);
	LinearLayout ll_pyq=(LinearLayout) popView.findViewById(R.id.ll_pyq);
	LinearLayout ll_sc=(LinearLayout) popView.findViewById(R.id.ll_sc);
	ll_py.setOnClickListener(listener);
	ll_pyq.setOnClickListener(listener);
	ll_sc.setOnClickListener(listener);
	
	// The window is built on the first call only; later calls show the same window again.
	if(window==null){
		window=new PopupWindow(this);								//自定义中间view,点击空白地方popwindow消失
		window.setBackgroundDrawable(new BitmapDrawable());		
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		window.setContentView(popView);
		window.setWidth(LayoutParams.MATCH_PARENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setAnimationStyle(R.style.popuStyle); 
		
	}
	
	// The popup is anchored to the bottom centre of the window that holds iv_more.
	window.showAtLocation(iv_more, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	window.update();
}

private void share(){
	WXWebpageObject webPage = new WXWebpageObject();
	webPage.webpageUrl = shareurl;
	WXMediaMessage msg = new WXMediaMessage(webPage);
	msg.title = title;
	msg.description =summary;
	// imgBmp is set only by DownImages when an image decodes, so a share made before that carries
	// no loaded thumbnail.
	msg.thumbData = StringUtils.bmpToByteArray(imgBmp);

	SendMessageToWX.Req req = new SendMessageToWX.Req();
	req.transaction = buildTransaction("webpage");
	req.message = msg;
	req.scene = getReq();//得到需要通过微信分享的平台
	// sendReq returns false when the request is not handed over, and only then is the failure
	// toast shown.
	boolean value = api.sendReq(req);
	if(value==false){
		Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
	}
}

View.OnClickListener listener=new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		// Each share entry sets the scene first, because share reads SCENETYPE through getReq, and
		// then closes the popup.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_py:
			SCENETYPE=1;
			share();
			window.dismiss();
			break;
		case R.id.ll_pyq:
			SCENETYPE=2;
			share();
			window.dismiss();
			break;
		case R.id.ll_sc:
			SCENETYPE=3;
			share();
			window.dismiss();
			break;
		case R.id.iv_more:
			ShowPopupWindow();
			break;
		}
		
		
	}
};

private String buildTransaction(final String type) {
	// The type is prefixed to the current time in milliseconds, so "webpage" at 12345 ms gives
	// "webpage12345".
	return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
}

//发送至哪个场景
private int getReq(){
	// Maps 1 to 0 and 2 to 1; every other value, including 3, gives 2.
	int  result=1;
	if(SCENETYPE==1){
		result=0;	                      //WXSceneSession;
	}else if(SCENETYPE==2){
		result=1;		                			//WXSceneTimeline;
	}else{
		result=2;		                			//WXSceneFavorite;
	}
	return result;
}


/**
 * Fetches the PDF at the given URL and stores it in the download folder, returning 1 on success
 * and 0 on any failure; the UI-thread callbacks show and dismiss the progress dialog around it.
 */
class downLoad extends AsyncTask<String, Integer, Integer>{
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pdialog.show();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// On success the file is found again through localPdf with the filename that
		// doInBackground recomputed.
		if(result==1){
			pdialog.dismiss();
			File file=localPdf(filename);
			if(file!=null && file.exists()){
				display(file, true);
				//分享图标
				new DownImages().execute(imgurl);
			}else{
				Toast.makeText(ShowfileActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
			}
		}else{
			pdialog.dismiss();
			Toast.makeText(ShowfileActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			URL url=new URL(params[0]);
			HttpURLConnection conn=(HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(6000);
			// Any status other than 200 returns 0 without touching the disk.
			if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
				InputStream is=conn.getInputStream();
				conn.getContentLength();
				// one byte per read, so every write copies exactly what was read
				byte[] b=new byte[1];
				int n=-1;
				long total=0;
				
				
				// The whole body is held in memory, so the target file is opened only after the
				// stream has been read to its end.
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				BufferedOutputStream bos=new BufferedOutputStream(baos);
				n=is.read(b);
				// read returns -1 at end of stream, which ends the loop.
				while(n>0){
					total+=n;
					
					bos.write(b);
					n=is.read(b);
				}
				bos.close();
				is.close();
				
				String path=Environment.getExternalStorageDirectory()+ "/yingjiapdf/";
				File dir=new File(path);
				// mkdir creates only the last folder level; its parent is the external storage
				// root.
				if(!dir.exists())
					dir.mkdir();
				
				String[] name=params[0].split("/");
				// Same last-segment rule as init, so onPostExecute looks up the same name.
				filename=name[name.length-1];
				path+=filename;

				System.out.println("name="+name);
				System.out.println("path="+path);
				File file=localPdf(filename);
				// A name that resolves outside the folder is never written.
				if(file==null){
					conn.disconnect();
					return 0;
				}
				FileOutputStream fos=new FileOutputStream(file);
				try{
					fos.write(baos.toByteArray());
				}finally{
					fos.close();
				}
				conn.disconnect();
				
				System.out.println("下载完成");
				if(file.exists()){
					System.out.println("打开");
					
				}
				return 1;
				
			}
			return 0;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			// a partly written file is not kept
			File file=localPdf(filename);
			if(file!=null)
				file.delete();
		}
		// Exceptions other than a malformed URL reach this line and report 0.
		return 0;
		
	}
	
}




@Override
public void onPageChanged(int page, int pageCount) {
	// Keeps the current page so that display can reopen at it when jumpToFirstPage is false.
	pageNumber = page;
}

private void display(File file, boolean jumpToFirstPage) {
	// A true flag resets to page 1 before loading, so a newly opened file always starts at its
	// first page.
	if (jumpToFirstPage) pageNumber = 1;
	pdfView.fromFile(file)
    			.defaultPage(pageNumber)
    			.onPageChange(this)
    			.load();
	}

/**
 * Loads and decodes the thumbnail from a URL off the UI thread. Any exception is printed and
 * yields null.
 */
class DownImages extends AsyncTask<String, Void, Bitmap>{

	@Override
	protected Bitmap doInBackground(String... params) {
		String imgurl = params[0];
		Bitmap bitmap = null;
		 // Download bitmap here
		try {
            InputStream is = new URL(imgurl).openStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception  e){
            e.printStackTrace();
        }
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// The "more" button is shown and the bitmap kept only when decoding gave a result, so a
		// failed image leaves both unchanged.
		if(result!=null){
			imgBmp=result;
			iv_more.setVisibility(View.VISIBLE);
		}
	}
	
}

}
