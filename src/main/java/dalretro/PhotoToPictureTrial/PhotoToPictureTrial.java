/*
 * Lets the user pick an image from the internal media store, turns it into a posterized picture
 * with dark outlines, and shows it in the image view. onCreate wires three buttons to this
 * activity's onClick, and it also inserts an ad view. Button01 starts the picker. onActivityResult
 * resolves the chosen URI to a file path, decodes it and passes it to toPicture. toPicture
 * resamples the image to a fixed size and builds an inverted red-channel edge map. It posterizes
 * the colours, averages the two layers and mirrors the result, turning landscape output upright.
 * The bm field keeps the last processed bitmap.
 */
package dalretro.PhotoToPictureTrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gfan.sdk.statistics.Collector;
import com.guohead.sdk.GuoheAdLayout;

public class PhotoToPictureTrial extends Activity implements View.OnClickListener {

	Button selectButton, aboutButton,fullButton;

	/**
	 * Dialog id for showDialog; it shares the value 1 with ACTIVITY_SELECT_IMAGE without clashing,
	 * because dialog ids and request codes are matched separately.
	 */
	final int DIALOG_ABOUT = 1;
    private static final int ACTIVITY_SELECT_IMAGE = 1;

	/**
	 * File path of the last picked image, taken from the media store's DATA column.
	 */
	private String mSelectImagePath = null;
	private ImageView mImageView;
	/**
	 * Processed bitmap before rotation; for portrait results it is the same object shown in the
	 * image view.
	 */
	private Bitmap bm;
	protected void onResume() {
		super.onResume();
		// Reports this resume, and the matching pause below, to the statistics collector.
		Collector.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		Collector.onPause(this);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Display display = this.getWindowManager().getDefaultDisplay();
		int height = display.getHeight(); // deprecated

		// requestWindowFeature must run before setContentView. The title bar is dropped only on
		// displays shorter than 800 pixels.
		if (height < 800)
			requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);
		// The ad view fills the width of the adLayout container and takes only the height it
		// needs.
		RelativeLayout.LayoutParams layout_Params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = findViewById(R.id.adLayout);
		GuoheAdLayout adsLayout = new GuoheAdLayout(this);
		layout.addView(adsLayout, layout_Params);
		layout.invalidate();

		selectButton = findViewById(R.id.Button01);
		aboutButton = findViewById(R.id.Button02);
		fullButton = findViewById(R.id.Button03);
		mImageView = findViewById(R.id.ImageView01);
		selectButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		fullButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button01: {
			// Asks a picker for an item from the internal media store; the chosen URI comes back
			// in onActivityResult with this request code.
			Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            startActivityForResult(intent, ACTIVITY_SELECT_IMAGE);
		}
			break;
		case R.id.Button02:
			showDialog(DIALOG_ABOUT);
			break;
		case R.id.Button03: {
			// Opens the store listing through whatever app handles ACTION_VIEW for that URI.
			Uri uri = Uri
					.parse("http://market.android.com/details?id=dalretro.PhotoToPictures");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
			break;
		}
	}

	/**
	 * showDialog builds each id's dialog here once and reuses it later; unknown ids go to the
	 * default implementation.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_dialog_info).setTitle(
					getString(R.string.about)).setMessage(
					getString(R.string.in_about)).setPositiveButton(
					"OK", new DialogInterface.OnClickListener() {
						// Empty handler: pressing OK only dismisses the dialog.
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       try {
        // A cancelled pick leaves data null; the exception lands in the catch below and the image
        // view keeps its previous content.
        Uri currImageURI = data.getData();
        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};  
        Cursor cursor = this.managedQuery(currImageURI, proj, null, null, null);
       
        // Only the first row is read, and its path is what BitmapFactory decodes.
        int column_index = cursor.getColumnIndex(proj[0]);  
        cursor.moveToFirst();
        mSelectImagePath = cursor.getString(column_index);
        
        Bitmap bitmap = BitmapFactory.decodeFile(mSelectImagePath); 
        mImageView.setImageBitmap(toPicture(bitmap));
       }catch (Exception e){
    	   
       }
      super.onActivityResult(requestCode, resultCode, data);

    }
	/**
	 * Largest of three ints; toPicture uses it to find the dominant colour channel.
	 */
	private int max(int x,int y,int z){
		int max = x;
		if(y>max)max=y;
		if(z>max)max=z;
		return max;
	}
	private int min(int x,int y,int z){
		int min = x;
		if(y<min)min=y;
		if(z<min)min=z;
		return min;
	}
	/**
	 * Smallest of five distances; each quantization step compares it with one level's distance to
	 * find the nearest level.
	 */
	private int min(int x,int y,int z,int a,int b){
		int min = x;
		if(y<min)min=y;
		if(z<min)min=z;
		if(a<min)min=a;
		if(b<min)min=b;
		return min;
	}
	/**
	 * Returns the value strictly between max and min, or 0 when any two inputs are equal. For
	 * example, mid(5,5,3) gives 0, since both 5s are the max and 3 is the min.
	 */
	private int mid(int x,int y,int z){
		int mid=0;
		if(x!=max(x,y,z)&&x!=min(x,y,z))mid=x;
		else if(y!=max(x,y,z)&&y!=min(x,y,z))mid=y;
		else if(z!=max(x,y,z)&&z!=min(x,y,z))mid=z;
		return mid;
	}
	
    
	// Scales the photo, posterizes its colours and blends them with inverted edge lines.
	private Bitmap toPicture(Bitmap srcBitmap){
    	int width=srcBitmap.getWidth();
    	int height=srcBitmap.getHeight();
        Matrix sizeMatrix = new Matrix();
    	// Portrait inputs are stretched to 480x640 and all others, squares included, to 640x480,
    	// ignoring aspect ratio. For example, 1000x800 scales by 0.64 and 0.6.
    	if( height> width )
    	{
        	float scaleX = (float) 480 / width;
       	    float scaleY = (float) 640 / height;
            sizeMatrix.postScale(scaleX, scaleY);
    	}
    	else
    	{
        	float scaleX = (float) 640 / width;
       	    float scaleY = (float) 480 / height;
            sizeMatrix.postScale(scaleX, scaleY);
    	}
        Bitmap bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height,
                sizeMatrix, true);
        width=bitmap.getWidth();
        height=bitmap.getHeight();
        int[] pixels = new int[width*height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);    
        // Mean luminance with weights 0.3, 0.6 and 0.1 over the resampled pixels; it later sets
        // the black threshold.
        double double_avr_gray =0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
            	int index = y * width + x;
            	int r_ = (pixels[index] >> 16) & 0xff;
            	int g_ = (pixels[index] >> 8) & 0xff;
            	int b_ = (pixels[index]) & 0xff;
            	int gray_value=(int)(0.3*r_+0.6*g_+0.1*b_);
            	double_avr_gray += gray_value;
            }
        }
        double_avr_gray /= (width*height);
        int avr_gray = (int)double_avr_gray;
        int [] pixels2 = new int[width*height];
        // The loop starts and stops two pixels in from each edge, so the 3x3 window stays inside
        // the array. The untouched border stays 0 in pixels2.
        for (int y = 2; y < height-2; y++) {
            for (int x = 2; x < width-2; x++) {
            	int index1 = (y-1) * width + (x-1);
            	int index2 = (y-1) * width + (x );
            	int index3 = (y-1) * width + (x+1);
            	
            	int index4 = (y) * width + (x-1);
            	int index5 = (y) * width + (x);
            	int index6 = (y) * width + (x+1);
            	
            	int index7 = (y+1) * width + (x-1);
            	int index8 = (y+1) * width + (x);
            	int index9 = (y+1) * width + (x+1);
            	
            	// Only the red channel feeds the edge detector.
            	int r__1 = (pixels[index1] >> 16) & 0xff;
            	int r__2 = (pixels[index2] >> 16) & 0xff;
            	int r__3 = (pixels[index3] >> 16) & 0xff;
            	int r__4 = (pixels[index4] >> 16) & 0xff;
            	int r__5 = (pixels[index5] >> 16) & 0xff;
            	int r__6 = (pixels[index6] >> 16) & 0xff;
            	int r__7 = (pixels[index7] >> 16) & 0xff;
            	int r__8 = (pixels[index8] >> 16) & 0xff;
            	int r__9 = (pixels[index9] >> 16) & 0xff;
            	
        		// Sobel-style kernels: gx is the left column minus the right, and gy the top row
        		// minus the bottom, each weighted 1,2,1. A left column of 255 and a right column
        		// of 0 gives gx=1020, clamped to 255 below.
        		int gx = (r__1 + r__7)*1 + (r__4) *2 - (r__3 + r__9)*1 - (r__6)*2;
        		int gy = (r__1 + r__3)*1 + (r__2) *2 - (r__7 + r__9)*1 - (r__8)*2;
        		
        		if(gx < 0)
        			gx = gx * -1;
        		if(gy < 0)
        			gy = gy * -1;
        		
        		int grad;
        		// The larger magnitude is taken rather than combining the two, so grad never
        		// exceeds 1020 before the clamp.
        		if(gx > gy)
        			grad = gx;
        		else
        			grad = gy;
        		
        		if(grad > 255)
        			grad = 255;
        		
        		pixels2[index5] = 0xff000000 | (grad<<16)|(grad<<8)|(grad);
            }
        }
        
        int [] pixels3 = new int[width*height];
        // Inverts the edge map so strong edges become dark lines on white; the zeroed border
        // becomes 255, white.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
            	int index5 = (y) * width + (x);
            	int r__5 = (pixels2[index5] >> 16) & 0xff;
            	int grad = 255 - r__5;
        		pixels3[index5] = 0xff000000 | (grad<<16)|(grad<<8)|(grad);
        	}        	
        }
        
        // Copies the inverted map back into pixels2 as opaque gray; the blend loop reads it as the
        // line layer.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
            	int index5 = (y) * width + (x);
            	
            	int r__5 = (pixels3[index5] >> 16) & 0xff;
            	
        		pixels2[index5] = 0xff000000 | (r__5<<16)|(r__5<<8)|(r__5);
            }
        }
            	
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
            	int index = y * width + x;
            	int r_ = (pixels[index] >> 16) & 0xff;
            	int g_ = (pixels[index] >> 8) & 0xff;
            	int b_ = (pixels[index]) & 0xff;
            	int gray_value=(int)(0.3*r_+0.6*g_+0.1*b_);

            	// Pixels darker than a third of the average gray become black and skip the colour
            	// steps below.
            	if(gray_value<avr_gray/3) pixels[index]	= Color.BLACK;
            	
            	
            	if(pixels[index] != Color.BLACK )
            	{
                	int max_rgb = max(r_,g_,b_);
                	
                	// Subtracting three quarters of the brightest channel leaves only the dominant
                	// hue, and weaker channels often go negative. For example, 200,100,40 loses
                	// 150 and becomes 50,-50,-110.
                	r_=r_-(max_rgb*3/4);
                	g_=g_-(max_rgb*3/4);
                	b_=b_-(max_rgb*3/4);
                	max_rgb = max(r_,g_,b_);
                	// The max is 0 only when every channel started at 0; setting it to 1 avoids a
                	// division by zero.
                	if(max_rgb==0)max_rgb=1;
                	// Stretches the strongest channel to 255. The example becomes 255,-255,-561,
                	// since integer division truncates toward zero.
                	r_=(r_*255/max_rgb);
                	g_=(g_*255/max_rgb);
                	b_=(b_*255/max_rgb);
                	
                	// A sum above 610 requires every channel to be above 100, so near-white pixels
                	// keep their stretched values unquantized.
                	if((r_+g_+b_)>610)
                	{}
                	else
                	{
                    	// Snaps each channel to the nearest of 0, 64, 128, 192 and 255. Ties go to
                    	// the lower level because the checks start at 0, so 96 becomes 64, and
                    	// negative values snap to 0. The example ends as pure red, 255,0,0.
                    	if(min(Math.abs(r_-0),Math.abs(r_-64),Math.abs(r_-128),Math.abs(r_-192),Math.abs(r_-255))==Math.abs(r_-0))
                    		r_=0;
                    	else if(min(Math.abs(r_-0),Math.abs(r_-64),Math.abs(r_-128),Math.abs(r_-192),Math.abs(r_-255))==Math.abs(r_-64))
                    		r_=64;
                    	else if(min(Math.abs(r_-0),Math.abs(r_-64),Math.abs(r_-128),Math.abs(r_-192),Math.abs(r_-255))==Math.abs(r_-128))
                    		r_=128;
                    	else if(min(Math.abs(r_-0),Math.abs(r_-64),Math.abs(r_-128),Math.abs(r_-192),Math.abs(r_-255))==Math.abs(r_-192))
                    		r_=192;
                    	else if(min(Math.abs(r_-0),Math.abs(r_-64),Math.abs(r_-128),Math.abs(r_-192),Math.abs(r_-255))==Math.abs(r_-255))
                    		r_=255;
                    	
                    	if(min(Math.abs(g_-0),Math.abs(g_-64),Math.abs(g_-128),Math.abs(g_-192),Math.abs(g_-255))==Math.abs(g_-0))
                    		g_=0;
                    	else if(min(Math.abs(g_-0),Math.abs(g_-64),Math.abs(g_-128),Math.abs(g_-192),Math.abs(g_-255))==Math.abs(g_-64))
                    		g_=64;
                    	else if(min(Math.abs(g_-0),Math.abs(g_-64),Math.abs(g_-128),Math.abs(g_-192),Math.abs(g_-255))==Math.abs(g_-128))
                    		g_=128;
                    	else if(min(Math.abs(g_-0),Math.abs(g_-64),Math.abs(g_-128),Math.abs(g_-192),Math.abs(g_-255))==Math.abs(g_-192))
                    		g_=192;
                    	else if(min(Math.abs(g_-0),Math.abs(g_-64),Math.abs(g_-128),Math.abs(g_-192),Math.abs(g_-255))==Math.abs(g_-255))
                    		g_=255;
                    	
                    	if(min(Math.abs(b_-0),Math.abs(b_-64),Math.abs(b_-128),Math.abs(b_-192),Math.abs(b_-255))==Math.abs(b_-0))
                    		b_=0;
                    	else if(min(Math.abs(b_-0),Math.abs(b_-64),Math.abs(b_-128),Math.abs(b_-192),Math.abs(b_-255))==Math.abs(b_-64))
                    		b_=64;
                    	else if(min(Math.abs(b_-0),Math.abs(b_-64),Math.abs(b_-128),Math.abs(b_-192),Math.abs(b_-255))==Math.abs(b_-128))
                    		b_=128;
                    	else if(min(Math.abs(b_-0),Math.abs(b_-64),Math.abs(b_-128),Math.abs(b_-192),Math.abs(b_-255))==Math.abs(b_-192))
                    		b_=192;
                    	else if(min(Math.abs(b_-0),Math.abs(b_-64),Math.abs(b_-128),Math.abs(b_-192),Math.abs(b_-255))==Math.abs(b_-255))
                    		b_=255;
                	}
                	
                	// Repacked as opaque; each component lies in 0..255 here, so the shifted
                	// fields do not overlap.
                	pixels[index] = 0xff000000 | (r_<<16)|(g_<<8)|(b_);
                	
            	}
            }
        }
        
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
            	int index = y * width + x;
            	// Mirror index: each output row is written right to left, so the result is flipped
            	// horizontally.
            	int index2 = y * width + (width-1-x);
            	
            	int r_edge = (pixels2[index] >> 16) & 0xff;
            	int g_edge = (pixels2[index] >> 8) & 0xff;
            	int b_edge = (pixels2[index]) & 0xff;
            	
            	int r_ = (pixels[index] >> 16) & 0xff;
            	int g_ = (pixels[index] >> 8) & 0xff;
            	int b_ = (pixels[index]) & 0xff;
            	
        		// Averages the colour with the line layer, so dark edges halve a colour and white
        		// areas pull it toward 255. For example, 255 red over white gives 255, and over a
        		// full edge gives 127.
        		r_ = (r_ + r_edge)/2;
        		g_ = (g_ + g_edge)/2;
        		b_ = (b_ + b_edge)/2;
            	
            	
            	pixels3[index2] = 0xff000000 | (r_<<16)|(g_<<8)|(b_);
            }
        }
        
        // RGB_565 has no alpha and fewer bits per colour, so the blended values are stored at
        // reduced precision.
        bm = Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565);
        
        bm.setPixels(pixels3, 0, width, 0, 0, width, height);
        Bitmap resizeBMP;
        // Landscape results, which include originally square inputs, are turned 90 degrees so the
        // returned bitmap is portrait like the 480x640 branch.
        if(width>height){
            Matrix mtx = new Matrix();
            mtx.postRotate(90);
            resizeBMP = Bitmap.createBitmap(bm, 0, 0, width, height,
                    mtx, true);
        }
        else
        	resizeBMP = bm;
        return resizeBMP;
    }

}
