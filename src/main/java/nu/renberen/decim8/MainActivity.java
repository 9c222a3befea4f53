/*
 * Runs the app's main screen, which loads a photo from the camera or gallery, runs the active
 * effects over it in order, and allows one undo and saving as a PNG. Effect order and each
 * effect's on/off flag live in default SharedPreferences: getEffectsArray reads them, randomize
 * reshuffles and rewrites them, and isEffectActive checks them again while processing. Processing
 * and saving run in AsyncTasks that read and replace the shared fullSize bitmap. canUndo,
 * imageLoaded and imageDimensionsString are set by the load and process paths and read by the
 * button handlers and setImageInfo.
 */
package nu.renberen.decim8;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends Activity {

	public EffectInfo[] array;
	public ArrayList<EffectInfo> arrayList;
	/**
	 * Rebuilt on every call to getEffectsArray, so any caller holding an old array does not see
	 * later order changes; ProcessOperation reads this field while it runs.
	 */
	public EffectInfo[] effectInfos;
	/**
	 * The image currently on screen; the gallery and camera paths replace it, ProcessOperation
	 * replaces it with its result, and saving reads it.
	 */
	Bitmap fullSize;
	/**
	 * Holds the bitmap taken from fullSize just before processing starts; undoTapped puts it back.
	 */
	Bitmap fullSizeUndo;
	SharedPreferences prefs;
	MessageCenter messageCenter;
	
	// context for popup
    final Context context = this;
	
	/**
	 * Set only in onActivityResult, as in "4000 x 3000 px"; while null, setImageInfo shows just
	 * the effect count.
	 */
	String imageDimensionsString;
	String imageSizeString;
	ProgressDialog barProgressDialog;

	
	/**
	 * Only ProcessOperation.onPostExecute sets this true, and an undo or a new image sets it
	 * false, so only one step can be undone.
	 */
	boolean canUndo = false;
	/**
	 * Blocks processTapped and saveTapped until an image has been loaded through either picker
	 * path.
	 */
	private boolean imageLoaded;
	
    /**
     * Request codes that onActivityResult uses to tell the camera result from the gallery result.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    private static final int SELECT_PHOTO = 100;
    
    
	/**
	 * Set before the camera starts so onActivityResult can still find the file, and set again from
	 * the gallery query.
	 */
	String mCurrentPhotoPath;
	

	// ActionBar Home Button 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        // The action-bar home item acts like the back button and counts as handled; any other item
        // goes to the framework.
        case android.R.id.home:
            onBackPressed();
            result = true;
            break;
        default:
        	result = super.onOptionsItemSelected(item);
            break;
       
        }

        return result;        
    }

    
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the count when coming back from the effects or settings screens, where the
		// active flags may have changed.
		this.setImageInfo();
	}
	
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// ++++++++++++++++++++++++++++++++++++++++++
		// Set up global variables 
			
			doFirstRunStuffIfFirstRun();
	
			// Must run after setContentView, because the first-run path ends in setImageInfo,
			// which looks up a view.
			effectInfos = getEffectsArray();
			 
	        prefs = PreferenceManager.getDefaultSharedPreferences(this);
	        
	    // ------------------------------------------
	        
	    //Check for dynamic messaging
			messageCenter = new MessageCenter(); 
			// activity has to be set before getMessage, since the worker thread posts its result
			// through activity.runOnUiThread.
			messageCenter.activity = this;
			messageCenter.getMessage(context);
		    
	} //end onCreate
	
	
	//============================================================================================= 
        //
        //  do first time stuff. Should be the first thing we call. 
        // 
	private  void doFirstRunStuffIfFirstRun() {
	
    	//shouts are the digital children. From the long form pipeline. 
    	System.out.println
		("" +
				" +++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"shouts to all digital children from the long-form pipeline. Metal to mental.  gfx hxrs. 13h pushas. black shaderz.  2600 THA BIBLE. apogee. CDAK (every single time). warp. #teamwoz. anonymous.  ti99. iguana. dick dale. teenage telegard gang. acid every weekend. Habituating the true but unknown. \n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"+++++++++++++\n" +
				"");
		
		// check if this is the first time the app has ever been run
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag defaults to false, so a fresh install takes the branch once and then writes
		// true.
		boolean hasRunBefore = prefs.getBoolean("hasRunBefore", false);
		   if (hasRunBefore == false) {
				System.out.println("Its the first run!  Do stuff. ");
		      // first time stuff goes here...
				
				// randomize 
				randomize();

				   // remember that the first run is done
			       SharedPreferences.Editor spEditor = prefs.edit();
			       // Written after randomize, so the first run always leaves a saved order and a
			       // set of active flags.
			       spEditor.putBoolean("hasRunBefore", true);
			       spEditor.commit();
		   }
	}		
		
	
	@Override
	public void onRestoreInstanceState(Bundle savedState) {
	    // The undo flag and the camera's file path come back from the bundle; the bitmaps are not
	    // stored there.
	    if (savedState != null) {
	         // Restore value of members from saved state
	    	canUndo = savedState.getBoolean("canUndo");
	    	mCurrentPhotoPath = savedState.getString("mCurrentPhotoPath");
	    }
	    
	    this.setImageInfo();
	}

	@Override
	public void onSaveInstanceState(Bundle toSave) {
		super.onSaveInstanceState(toSave);
		// Pairs with onRestoreInstanceState, which reads the same keys back.
		toSave.putBoolean("canUndo", this.canUndo);
		toSave.putString("mCurrentPhotoPath", this.mCurrentPhotoPath);
	}
	
	private void setHasFullsize(boolean has) {
		// Keeps the imageLoaded gate in step with the gallery load; the editor here commits
		// without putting any value.
		this.imageLoaded = has;
		
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.commit();
	}
	
	/** Called when the user clicks the Send button */
	public void sendMessage(View view) {
	}
	
	
	//=====================================================================================
	//===================================================================================== 
	// Get effects ordered. This is where we get them into the array.
	public EffectInfo[] getEffectsArray() {
		   		
		  // Builds the effect list in its saved order, with each entry's active flag read from
		  // preferences.
		  SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		  String[] array = getResources().getStringArray(R.array.effects_names);
		  String ordered = sharedPref.getString("effectsOrdered", "");
		  
		  // no saved order yet, use the order from resources
		  if (ordered.equals("")) {
			  int i = 0;
			  for (String effectName : array) {
				  if (i == 0) {
					  ordered = effectName;
				  } else {
					  ordered = ordered + "," + effectName;
				  }
				  i++;
			  }
		  }
		  
		  // PULL up to EffectInfo in order of list
		  String[] names = ordered.split(",");
		  // A new array is given to the field each time, so the count and processing paths always
		  // see the latest saved order.
		  effectInfos = new EffectInfo[names.length];

		  int i = 0;
		  for (String effectName : names) {
			  // The key is the effect name followed by "active", as in "VETHactive", the same key
			  // that shuffle writes and isEffectActive reads; a missing key counts as off.
			  boolean state = sharedPref.getBoolean(effectName + "active", false);
			  EffectInfo tmpInfo = new EffectInfo(state, effectName);
			  effectInfos[i] = tmpInfo;
			  
			  i++;
		  }
		
		  return  effectInfos;
	}
	//=====================================================================================
	//=====================================================================================	
	
	
	//======================================================================================
	// When The Randomize Button is Tapped 
 	public void randTapped(View view) {
 		// The toast is shown before the shuffle, which also rewrites the stored flags and order.
 		Toast toast = Toast.makeText(this, "FX Randomized. Ready to go.", Toast.LENGTH_SHORT);
		toast.show();
		
		// randomize 
		randomize();
 	}
	//=======================================================================================
	//=======================================================================================
 	
 	public int countActiveFX(){
		// Reloads from preferences first, so the count follows flags changed on other screens.
		effectInfos = getEffectsArray();
		int activefx=0;
		for (EffectInfo effect : effectInfos) {
			// Each check reads preferences again instead of using the flag stored in the
			// EffectInfo.
			if(isEffectActive(effect)){
				activefx++;
			}
		}
		return activefx;

 	}
	//=======================================================================================
	// =====================================================================================
 	public void randomize() {
		// This array is also the new effectInfos, so shuffle reorders that field in place before
		// saveList stores the order.
		EffectInfo[] array  =  getEffectsArray();
		
		//shuffle
		shuffle(array);
		
		// save list	
		saveList(array);
		
		
		// set text of image info
		setImageInfo();
 	}
	//=======================================================================================
	//=======================================================================================

	
	//=====================================================================================
	//=====================================================================================	
	public void setImageInfo() {
		// set the image information 
		int activefx = countActiveFX();
		// Gives text such as "3 effects activated.  |  4000 x 3000 px", with the size part only
		// once an image is loaded.
		String infoStr =  activefx + " effects activated.";
		
		if (this.imageDimensionsString != null) {
			infoStr += "  |  " + this.imageDimensionsString;
		}
		// The view is read as a TextView; this needs setContentView to have run first.
		TextView t = (TextView)findViewById(R.id.editText1);
		t.setText(infoStr);
		
	}
	//=====================================================================================
	//=====================================================================================	

	
	//======================================================================================
	//==========================================================================================
	//================================================================================================
	// Print FX List
	void printfx(EffectInfo[] array){
		// Prints the names to standard output in array order, for checking an order by hand.
		for (EffectInfo effect : array) {
			System.out.println(effect.name);
		}
	}
	//=========================================================================
	// =======================================================================
    /** Knuth Shuffle.
     * Also re-rolls whether each effect is active.
    */
    public void shuffle(EffectInfo[] array)
    {
        // For each position i, a partner index is drawn from i to n-1 and the two entries are
        // swapped; e.g. n=4, i=1, Math.random()=0.6 gives 1+(int)(0.6*3)=2.
        int n = array.length;

        for (int i = 0; i < n; i++)
        {
            // Get a random index of the array past i.
            int random = i + (int) (Math.random() * (n - i));

            // Swap the elements 
            EffectInfo tmp = array[i];
      
            
            // should be 15% chance of being true 
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // The flag roll applies to the entry that the swap puts at position i; no later step
            // moves it, so each entry is rolled exactly once.
            String effectName = array[random].name;
            
           
            boolean active = false;
            int r = (int) KMath.randRange(0.0, 100.0);
            // A value from KMath.randRange(0, 100) truncated below 15 marks the effect active;
            // anything else writes false.
            if (r < 15) {
            	active = true;
            }

            // Create a new editor for our shared preferences
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(effectName + "active", active);
            // Committed once per entry, so the flags are on disk before saveList writes the new
            // order.
            editor.commit();
            
            
            // The entry at i moves to the random slot, which may be i itself, and the rolled entry
            // from that slot takes position i.
            array[i] = array[random];
            array[random] = tmp;
           
        }
    }
    // =========================================================================
    // =========================================================================
    
    
    
    public void saveList(EffectInfo[] array) {
    	//save order
        String ordered = "";
    	// Joins names with commas in array order, e.g. [B, A, C] gives "B,A,C"; names therefore
    	// cannot contain commas without splitting wrongly when read back.
    	int i = 0;
	    for (EffectInfo effect : array) {
			if (i == 0) {
				ordered = effect.name;
			} else {
				ordered = ordered + "," +effect.name;
			}
			i++;
	    }

	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor editor = sharedPref.edit();
	    // getEffectsArray reads this key back on every later call.
	    editor.putString("effectsOrdered", ordered);
	    editor.commit();

    }  //========================================================================
  
	
	//===========================================================================
	// Library Tapped
	//===========================================================================
 	public void libraryTapped(View view) {
 	    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
 	    photoPickerIntent.setType("image/*");
 	    // The chosen image comes back to onActivityResult under SELECT_PHOTO.
 	    startActivityForResult(photoPickerIntent, SELECT_PHOTO);
 	}
 	//===========================================================================
	// ==========================================================================
 	
 	
	//===========================================================================
	// Camera Tapped
	//===========================================================================
 	public void cameraTapped(View view) {
        // The result comes back to onActivityResult under REQUEST_TAKE_PHOTO.
        dispatchTakePictureIntent(); //go to camera to make a new picture and save it.
 	}
 	//===========================================================================
 	// ==========================================================================
 	
 	
 	//===========================================================================
 	// Undo Tapped  (Only one at the moment)
 	//===========================================================================
 	public void undoTapped(View view) {
 		
 		if (canUndo == false) {
 			Toast toast = Toast.makeText(this, "Nothing to undo", Toast.LENGTH_SHORT);
 			toast.show();
 		} else {
 			// Cleared first, so a second tap reports nothing to undo and there is only one level.
 			canUndo = false;
 			Toast toast = Toast.makeText(this, "Undo", Toast.LENGTH_SHORT);
 			toast.show();
 			ImageView iv = (ImageView) findViewById(R.id.imageView1);
 			// fullSize points back to the saved bitmap, so the next process or save works on it.
 			this.fullSize = this.fullSizeUndo;
 			iv.setImageBitmap(fullSizeUndo);
 		}
 	}
	 // undoTapped
     //==========================================================================
	 // ==========================================================================
     
 	     

    //=====================================================================================
    //=====================================================================================
    //=====================================================================================
    // All the picture getting stuffs for CAMERA / LIBARAY
    private void dispatchTakePictureIntent() {
        // When no camera app can handle the intent, nothing happens and no feedback is given.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Make sure there is an Activity to process this intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
	        // Create a File Object For Where the Photo Will Go if it succeeds.
	        File photoFile = null;
              try {
                  // If making the file throws, photoFile stays null and the camera is not started.
                  photoFile = CapturePhotoUtils.createImageFile();
                  mCurrentPhotoPath = photoFile.getAbsolutePath();
              } catch (IOException ex) {
                  // Error occurred while creating the File
              	
              }
              
              if (photoFile != null) {
                  // The camera writes the full picture to this file instead of returning it in the
                  // result intent.
                  takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                          Uri.fromFile(photoFile));
                  startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
              }
          }
      }
    
    
    
    private void galleryAddPic(String mCurrentPhotoPath) {
	    // Asks the media scanner to index the new photo so it appears in the gallery.
	    Intent mediaScanIntent = new Intent( "android.intent.action.MEDIA_SCANNER_SCAN_FILE" );
	    File f = new File(mCurrentPhotoPath);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
	}
    
    
    private void writeFullSizePath() {
        // save the full size image path if from library or camera
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Stores the path of the image last loaded by either path.
        editor.putString("fullSizePath", mCurrentPhotoPath);
        editor.commit();
        
    }
    //=============================================================================
    //=============================================================================
    //=============================================================================
    
 

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                // A cancelled or failed capture returns before anything changes, including the
                // size text.
                if (resultCode != RESULT_OK) {
                	return;
                }
                galleryAddPic(mCurrentPhotoPath);
                // setPic sets fullSize and the view; the flags are set afterwards and canUndo is
                // cleared because the undo bitmap belongs to the old image.
                setPic();
                
                // set the canvas and do other stuff 
                imageLoaded = true;
                canUndo = false;
                break;
            case SELECT_PHOTO:
                // Only a missing result intent returns early here; the result code is not checked
                // for this request.
                if (data == null) {
                	return;
                }
                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                // Looks up the file path for the picked content Uri through the media DATA column;
                // the first row is used.
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String filePath = cursor.getString(columnIndex);
                cursor.close();

                mCurrentPhotoPath = filePath;
                writeFullSizePath();

                // The bitmap is loaded from that path with its EXIF rotation fixed.
                Bitmap yourSelectedImage = CapturePhotoUtils.fixRotationFromEXIF(filePath);

                // Scaled to its own width and height, so the size does not change.
                this.fullSize = Bitmap.createScaledBitmap(yourSelectedImage,
                        yourSelectedImage.getWidth(), yourSelectedImage.getHeight(), true);
                this.canUndo = false;
                ImageView imageView = (ImageView) findViewById(R.id.imageView1);
                imageView.setImageBitmap(this.fullSize);
                setHasFullsize(true);
                break;
            default:
                break;
       }
        
        // Update the filename , etc.
        this.imageDimensionsString = this.fullSize.getWidth() + " x " + this.fullSize.getHeight() + " px";
        
        this.setImageInfo();
     }
    
    
	private void setPic() {
	    // The first decode only fills in the image bounds; its result is not kept and the sample
	    // size stays 1, so no scaling is done.
	    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	    bmOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
	    int scaleFactor = 1;
	    
	
	    // Decode the image file into a Bitmap at full size
	    bmOptions.inJustDecodeBounds = false;
	    bmOptions.inSampleSize = scaleFactor;
	    bmOptions.inPurgeable = true;
	    
	  this.writeFullSizePath();
	
	  // This full decode is then replaced by the EXIF-corrected bitmap loaded from the same path,
	  // which is what ends up on screen.
	  this.fullSize = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
	
	  // ============================================ 
	  // rotate bitmap by EXIF
	  this.fullSize = CapturePhotoUtils.fixRotationFromEXIF(mCurrentPhotoPath);
	
	    
	  ImageView iv = (ImageView)findViewById(R.id.imageView1);
	  // Shows the image, whose size onActivityResult then writes into the info text.
	  iv.setImageBitmap(this.fullSize);
	
	  } // set full size Image 
    //=====================================================================================
    //=====================================================================================
    
    
   //=====================================================================================
   // Save File from tapped 
   //=====================================================================================
 	public void saveTapped(View v) {
 		// The gate is the image-loaded flag, not whether processing has run, so an unprocessed
 		// image can also be saved.
 		if (this.imageLoaded == false) {
 			Toast toast = Toast.makeText(this, "Decim8 an image before you save." , Toast.LENGTH_SHORT);
 			toast.show(); 	
  		} else {
			Toast toast = Toast.makeText(this, "Saving Image..." , Toast.LENGTH_SHORT);
			toast.show();
			
			// add bitmap to the media store
			CapturePhotoUtils.insertImage(getContentResolver(), this.fullSize, "Created with DECIM8 for Android", "");
			              
		      // write the file to external storage
		      new SaveToExternal().execute("");
		      
		      
		} // else  load 

	}
    //=====================================================================================

    //=====================================================================================
    //========================================================================================
    //========================================================================================
	    private class SaveToExternal extends AsyncTask<String, Void, String>
        {
            /**
             * Writes fullSize to a PNG in a decim8 folder on external storage, named from the
             * current time as yyyy_MM_dd_HH_mm_ss.png.
             */
            @Override
            protected String doInBackground(String... params)
            {
            	System.out.println("RGB >  SAVE FILE ! ");

            	// create dir
                File folder =  new File (Environment.getExternalStorageDirectory() +  "/decim8");

				// mkdir's result is not checked; if the folder cannot be made, the write below
				// throws and is caught.
				if (!folder.exists()) {
				    folder.mkdir();
				}
				
				 // file name from the current time
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy_MM_dd_HH_mm_ss");
				Date now = new Date();
				String fileName = formatter.format(now) + ".png";
	 	 	 	
				File file = new File(folder, fileName);  
				// Two saves within the same second share a name, so the older file is deleted and
				// replaced.
				if (file.exists())  {
					file.delete ();	
		 	 	}	
		 	 	 
				// write new
		 	 	// The stream is closed on the error path too.
		 	 	try (OutputStream outStream = new FileOutputStream(file)) {
			    	// Reads fullSize from the background thread; quality 100 has no effect on PNG
			    	// output.
			    	fullSize.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			    	outStream.flush();
		 	 		} catch (Exception e) {
		 	 	   	return "Could not save the image: " + e.getMessage();
		 	 		}
				 	 	
		 	 	// Logs the target path once the write succeeded.
		 	 	System.out.println("RGB >  writing file to : " + file);
		 	 	
                return "Executed";
            }

            @Override
            protected void onPostExecute(String result)
            {
                // Logs the end of the task; a failed write is also shown to the user.
                System.out.println("RGB >  DONE writing file");
                if (!result.equals("Executed")) {
                    Toast.makeText(MainActivity.this, result, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {}

            @Override
            protected void onProgressUpdate(Void... values) {}
        }
	    //===============================================================================
	    //===============================================================================
	    //===============================================================================
	    //===============================================================================
    
    
    
    
    
    
    
    
	//=====================================================================================
	   //=====================================================================================
    public void settingsTapped(View v) {  
         // user default settings
    	 Intent intent = new Intent(this, SettingsActivity.class);
    	 startActivity(intent);
	}
    //=====================================================================================
    //=====================================================================================
    

 	//===========================================================================
	// FX Tapped
	//===========================================================================
	public void fxTapped(View view) {
       Intent intent = new Intent(this, FXActivity.class);
	   startActivity(intent);
	   // Sets the slide animation for opening the effects screen.
	   overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	//===========================================================================
	// ==========================================================================
	
	
 	//===========================================================================
	// Process Tapped
	//===========================================================================
	public void processTapped(View v) {
		// Without a loaded image, processing is refused with a toast.
		if (imageLoaded == false) {
  			Toast toast = Toast.makeText(this, "Pick an image first!" , Toast.LENGTH_SHORT);
  			toast.show(); 	
		} else {
			// prepare to save undo
			try {
				// Taken before the task starts, so undo gets back the image as it was before this
				// run.
				Bitmap saveBitmap = Bitmap.createBitmap(this.fullSize);	
				this.fullSizeUndo = saveBitmap;
			} catch (Exception e) {
				
			}
			
			// FINALLY set up the threaded work
		    new ProcessOperation().execute("");
		    
		    
		    //barProgressDialog
			barProgressDialog = new ProgressDialog(this);
			 
			barProgressDialog.setTitle("Processing ...");
			barProgressDialog.setMessage("Starting ...");
			barProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			barProgressDialog.setProgress(0);
			// The spinner style shows no bar, so the progress and max values are not shown.
			barProgressDialog.setMax(20);
			barProgressDialog.show();
		       
		}
	} // process Tapped
 	
 	//===========================================================================
	//===========================================================================

	
    //=====================================================================================
    //========================================================================================
    //========================================================================================
	    private class ProcessOperation extends AsyncTask<String, Void, String>
	    {
		  	/**
		  	 * Field initializers run when the task is built on the main thread, so this mutable
		  	 * copy of the current image is made before any work starts and is the only bitmap the
		  	 * effects draw on.
		  	 */
		  	Bitmap bitmap = MainActivity.this.fullSize.copy(Bitmap.Config.ARGB_8888 ,true);
			Canvas canvas = new Canvas(bitmap);
		  	
	    	
            @Override
            protected String doInBackground(String... params)
            {
       			//EACH  FX  PROCESS ====================================
            	int stride = prefs.getInt("global_stride", 8);
            	// Walks effects in the saved order from the last getEffectsArray call; each active
            	// one draws onto the same canvas, so later effects work on earlier results.
            	for (int i = 0; i < effectInfos.length; i++) {
            	  
            		try {
	            		
            		      // Final so the Runnable below can use it.
            		      final String name = effectInfos[i].name;
		        	 	
 		           	     // Reads the flag from preferences now rather than the value stored when
 		           	     // the array was built.
 		           	     if (isEffectActive(effectInfos[i])) {
		        		 
		                  bitmap.prepareToDraw();
		        	 	  
		        	 	  // The dialog text has to change on the main thread, so the update is
		        	 	  // posted there.
		        	 	  runOnUiThread(new Runnable() 
                           {
	                            @Override
	                            public void run() 
	                            {
                                  
	                            	barProgressDialog.setMessage("Applying " + name +" .." );
	                            
	                            }
                           });   // UI update call	      
		        	 	  
		        		 // ++++++++++++++++++++++++++++ EFFECTS 
		        		 if (effectInfos[i].name.equals("GRABOID")) {
			        		 // Each name maps to one ImageProcessing call that draws into canvas
			        		 // over bitmap.
			        		 ImageProcessing.graboid(canvas, bitmap);
			        	 } else if (effectInfos[i].name.equals("AGENCY")) {
			        		 ImageProcessing.agency(canvas, bitmap);
			        	 } else if (effectInfos[i].name.equals("BUNKER")) {
			        		 ImageProcessing.bunker(canvas, bitmap); 
			        	 } else if (effectInfos[i].name.equals("VETH")) {
			        		 ImageProcessing.veth(canvas, bitmap);
			        	 } else if (effectInfos[i].name.equals("XEXOX")) {
			        		 ImageProcessing.xex0x(canvas, bitmap);
			        	 } else if (effectInfos[i].name.equals("M0T0R")) {
			        		 ImageProcessing.m0t0r(canvas, bitmap);
			        	 } else if (effectInfos[i].name.equals("FINGERBLIB")) {
			        		 ImageProcessing.fingerblib(canvas, bitmap);
			        	 } else if (effectInfos[i].name.equals("BLITBOMB")) {
			        		 ImageProcessing.blitbomb(canvas, bitmap);
			        	 } else if (effectInfos[i].name.equals("L225")) {
			        		 // These effects also take the stride read from "global_stride", which
			        		 // is 8 when it was never set.
			        		 ImageProcessing.l225(canvas, bitmap, stride);
			        	 } else if (effectInfos[i].name.equals("FRACTOID")) {
			        		 ImageProcessing.fractoid(canvas, bitmap, stride); 
			        	 } else if (effectInfos[i].name.equals("PRECOG1")) {
			        		 ImageProcessing.precog1(canvas, bitmap, stride);
			        	 } else if (effectInfos[i].name.equals("VORTRON")) {
			        		 ImageProcessing.vortron(canvas, bitmap, stride);
			        	 } else if (effectInfos[i].name.equals("GLASSDAGGER")) {
			        		 ImageProcessing.glassdagger(canvas, bitmap, stride);
			        	 } else if (effectInfos[i].name.equals("TI994X")) {
			        		 ImageProcessing.ti994b(canvas, bitmap, stride);
			        	 } else if (effectInfos[i].name.equals("CHIP13h")) {
			        		 ImageProcessing.chip13h(canvas, bitmap);
			        	 } else if (effectInfos[i].name.equals("01RECTINE")) {
			        		 ImageProcessing.o1rectine(canvas, bitmap, stride);
			        	 } else if (effectInfos[i].name.equals("FOLD4RAP5")) {
			        		 ImageProcessing.fold4rap5(canvas, bitmap);
			        	 } else if (effectInfos[i].name.equals("KOMPLIANCE")) {
			        		 ImageProcessing.kompliance(canvas, bitmap);
			        	 } else if (effectInfos[i].name.equals("TRIBOMB")) {
			        		 ImageProcessing.triBomb(canvas, bitmap, stride);
			        	 }  else if (effectInfos[i].name.equals("BRAINFEED3R")) {
			        		 ImageProcessing.brainfeeder(canvas, bitmap);
			        	 }  else if (effectInfos[i].name.equals("R2DJ2"))  {
			        		 ImageProcessing.r2dj2(canvas, bitmap);
			        	 }  else if (effectInfos[i].name.equals("INTERFACE"))  {
			        		 ImageProcessing.interfacee(canvas, bitmap);
			        	 }   else if (effectInfos[i].name.equals("BEAMRIDER"))  {
			        		 ImageProcessing.beamRider(canvas, bitmap);
			        	 } else if (effectInfos[i].name.equals("SPDIF")) {
			        		 ImageProcessing.spdif(canvas, bitmap);
			        	 } else {
			        		 // An active name with no matching branch is only logged and the loop
			        		 // goes on.
			        		 System.out.println("MISSING EFFECT : " + effectInfos[i].name);
			        	 }
		 			// end if active 
				 }
		           
		           
		 		     // end try 	   
            	} catch (Exception e) {
    		    	// The catch sits inside the loop, so one effect that throws is logged and the
    		    	// rest still run on the partly drawn bitmap.
    		    	System.out.println("Processing error : " + e);
    		    }
   	 	    
            } // end for loop

            // The result is unused; onPostExecute works only from the task's bitmap field.
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
        	// Hidden, not dismissed; a new dialog is made on each process tap.
        	barProgressDialog.hide();
        		
	 	   		// The processed copy becomes the current image that undo, save and the next run
	 	   		// will use.
	 	   		MainActivity.this.fullSize = this.bitmap;
	 	   		ImageView iv = (ImageView) findViewById(R.id.imageView1);
	 	   	    iv.setImageBitmap(this.bitmap);

				// we finished ok !
				canUndo = true;
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected void onProgressUpdate(Void... values) {}
    }
    //===============================================
      //=====================================================================================
      //========================================================================================
   
    public boolean isEffectActive(EffectInfo effect) {
    	//check if its activated 
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key counts as not active.
        return sharedPref.getBoolean(effect.name + "active", false);
    }
    
    
     //====================================================================================
     //==========================================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu show.
		return true;
	}
	//==========================================================================
	//==========================================================================    

    public void showImageNotLoadedDialog(String message) {

		// Uses the activity as the dialog's context.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// set title
		
		alertDialogBuilder.setTitle("Decim8 Says..");
		
		// set dialog message
		
		alertDialogBuilder
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				// The dialog cannot be cancelled any other way, so Ok is the only way to close it.
				public void onClick(DialogInterface dialog,int id) {
					// if this button is clicked, just close
					// the dialog box and do nothing
					dialog.cancel();
				}
			});
			
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
	
		// show it
		alertDialog.show();
    	 
    }
    
    
}
