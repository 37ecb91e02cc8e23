/*
 * Shows the device's MediaStore images in a grid, lets the user filter them by bucket with a
 * spinner, and lets them pick one image, or several in collage mode. Results go back as status
 * events through the shared AzrCustomGalleryExtension.context. serializeItems fills the context's
 * bucket and image lists, then setAdapter binds them to the grid. imageUrls and imageIds are
 * parallel lists, so one index gives a file path and its MediaStore id. Thumbnails come from a
 * memory LruCache, then a DiskLruCache, and only then from MediaStore in an AsyncTask, which crops
 * them square and writes them back to both caches. Selection state lives in the context's
 * selectedUrls, which the adapter reads to draw checkmarks.
 */
package com.allatra.azercustomgallery;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Depends on AzrCustomGalleryExtension.context being set before onCreate; when it is null,
 * onCreate sets no layout and the adapter builds no caches.
 */
public class Gallery extends Activity {

	private ImageAdapter imageAdapter; 
	SharedPreferences sharedPref;
	/**
	 * Index into bucketNames and bucketIds. Index 0 is the default entry that bucketList adds
	 * first, and setImagesList treats it as no bucket filter. It is persisted in the activity
	 * preferences under selected_bucket.
	 */
	private int selectedBucket = 0; 

	/**
	 * Tag stored on each grid cell. position and imageId record what the cell was last bound to,
	 * so a thumbnail task that finishes late can tell whether the cell still shows its image;
	 * isChecked mirrors the checkmark.
	 */
	static class ViewHolder {
		ImageView imageView;
		ImageView checkedView;
		int position;
		long imageId;
		boolean isChecked;
	}

	/**
	 * Grid adapter over the shared image lists. It owns both thumbnail caches, which live until
	 * clearAllCache.
	 */
	public class ImageAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		/**
		 * Side in pixels of the square thumbnails, set by setAdapter before the grid is bound;
		 * when it is below 1, each load computes its own size.
		 */
		public int gridColumnWidth=0; 

		public ImageAdapter(Context c) { 
	        mContext = c;
	        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	        // Without the shared context no resource ids or caches are set up, and getCount
	        // returns 0, so the grid stays empty.
	        if(AzrCustomGalleryExtension.context!= null){
	        	galleryItemLayoutId = AzrCustomGalleryExtension.context.getResourceId("layout.galleryitem");
	        	imageView1Id = AzrCustomGalleryExtension.context.getResourceId("id.imageView1");
	        	imageViewCheckedId = AzrCustomGalleryExtension.context.getResourceId("id.imageViewChecked");
	        	
	        	// One eighth of the maximum heap, in kilobytes. With a 256 MB heap this is 262144
	        	// / 8 = 32768 KB. sizeOf below also counts in kilobytes, so the cache evicts once
	        	// its bitmaps exceed that total.
	        	final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;

	        	try{
	        	mMemoryCache =  new LruCache<String, Bitmap>(memClass) {
	        		@Override
	        		protected int sizeOf(String key, Bitmap bitmap) {
	        			return bitmap.getByteCount() / 1024;
	        		}
	        	};
	        	}catch (Exception e) { } catch (Error e) {}
	        	
	        	 try{
	        	 // Opened synchronously here. getBitmapFromDiskCache blocks until this has run, so
	        	 // tasks started later find the disk cache either ready or absent.
	        	 initDiskCache();
	        	 }catch (Exception e) { } catch (Error e) {} 
	        }            
		}
		
		
		public int getCount() {
			// The count comes from imageUrls alone, while getView reads imageIds at the same
			// index; this holds because setImagesList appends to both lists together.
			if(AzrCustomGalleryExtension.context!= null && AzrCustomGalleryExtension.context.imageUrls!=null && AzrCustomGalleryExtension.context.imageUrls.size()>0) return AzrCustomGalleryExtension.context.imageUrls.size(); 
			else return 0; 
		}
		public Object getItem(int position) {
			return null;
		}	
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Resource ids resolved by name through the shared context in the constructor; they stay 0
		 * if the context was null then.
		 */
		private int galleryItemLayoutId; 
		private int imageView1Id; 
		private int imageViewCheckedId; 
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
	
			// A recycled cell keeps its holder in the tag. Its image is hidden so the previous
			// picture is not seen until the new bitmap is set.
			if(convertView != null){
				try{
					holder = (ViewHolder) convertView.getTag();
				}catch (Exception e) { } catch (Error e) {}
				if(holder!=null){
					try{
			        	holder.imageView.setVisibility(View.INVISIBLE);         
					}catch (Exception e) { } catch (Error e) {}
				}
			}

			if (holder == null) {
                try{
            		// No usable holder, so a fresh cell is inflated without attaching it to a
            		// parent; the grid adds the returned view itself.
            		convertView = mInflater.inflate(galleryItemLayoutId, null);
            		
            		holder = new ViewHolder();
            		holder.imageView = convertView.findViewById(imageView1Id);
            		holder.checkedView = convertView.findViewById(imageViewCheckedId);
                }catch (Exception e) {} 
                catch (Error e) {} 
			}

            // Binding needs both lists to be non-empty; otherwise the cell is returned without an
            // image.
            if(holder!=null && convertView!=null && AzrCustomGalleryExtension.context!=null && 
            		AzrCustomGalleryExtension.context.imageUrls!=null && AzrCustomGalleryExtension.context.imageIds!=null &&
            		AzrCustomGalleryExtension.context.imageUrls.size()>0 && AzrCustomGalleryExtension.context.imageIds.size()>0){
        		try{
        			if(holder.checkedView!=null){
	                // The checkmark follows selectedUrls rather than the holder's old state, so a
	                // recycled cell shows the right state for its new position.
	                if(isItemSelected(AzrCustomGalleryExtension.context.imageUrls.get(position))){
	                	holder.isChecked  = true;
	                	holder.checkedView.setVisibility(View.VISIBLE);
	                }else{
	                	holder.isChecked  = false;
	                	holder.checkedView.setVisibility(View.GONE);
	                }
        			}else{
        				holder.isChecked = false;
        			}
        			holder.position = position; 
            		// imageId is the cache key below and the MediaStore id for the thumbnail
            		// query. The tag is set again because a freshly inflated cell has none yet.
            		holder.imageId = AzrCustomGalleryExtension.context.imageIds.get(position);
            		convertView.setTag(holder);
            	}catch (Exception e) { } catch (Error e) {}
            	
            	 if(holder!=null && convertView!=null ) {
                    // Both caches are keyed by the MediaStore image id, which stays the same when
                    // the bucket changes, so a load still running for the old bucket stores its
                    // bitmap under its own image and not under a position of the new list.
                    final String imageKey = String.valueOf(holder.imageId);

                	Bitmap mem =  null;
                	try{
                		mem =  getBitmapFromMemCache(imageKey);
                	}catch (Exception e) {
            		} catch (Error e) {
            		}
                	// On a memory hit the bitmap is shown at once and no task is started.
                	if(mem!=null){
	                    holder.imageView.setVisibility(View.VISIBLE);         
                    	try{
                		holder.imageView.setImageBitmap(mem);
                		return convertView;
                		}catch (Exception e) {
                		} catch (Error e) {
                		}
                	}
                    
                    if (imageKey == null || holder==null || holder.imageView==null || convertView==null) return convertView;
                    
                    try{
                    // Loads the thumbnail off the UI thread. The task captures position and
                    // imageKey from this call and takes the holder as its parameter, so both ends
                    // can compare the holder's current binding with what was asked for.
                    new AsyncTask<ViewHolder, Void, Bitmap>() {
                        private ViewHolder v;

                        @Override
                        protected Bitmap doInBackground(ViewHolder... params) {
                        	v = params[0];
                            if(v==null) return null;
                            // The holder was rebound before the task ran, so the work is skipped
                            // and onPostExecute receives null.
                            if(v.position!=position) return null;

                        	Bitmap bmp = null; 
                        	try{
	                        	bmp = getBitmapFromMemCache(imageKey);
                        	}catch (Exception e) {
                        		
                    		} catch (Error e) {
                    		}
                        	// Checked again because another task for the same image may have
                        	// filled the memory cache in the meantime.
                        	if(bmp!=null) return bmp; 

                        	try{
	                        	bmp = getBitmapFromDiskCache(imageKey);
                        	}catch (Exception e) {
                        	} catch (Error e) { }
                        	// A disk hit is promoted to the memory cache, so the next getView for
                        	// this image returns without starting a task.
                        	if(bmp!=null){
                            	try{
                        			addBitmapToMemoryCache(imageKey, bmp);
		                        }catch (Exception e) {
                    		} catch (Error e) {
                    		}
                        		return bmp; 
                        	}
                        	
                        	DisplayMetrics dm = getResources().getDisplayMetrics();

            		        // Without a measured column width, the side is the smaller of a third
            		        // of the screen width and 100 dp. On a 720 px wide screen at density
            		        // 2, 100 dp is 200 px and 720 / 3 is 240, so 200 is used.
            		        int pxSize = gridColumnWidth; 
            		        if(pxSize<1){
                		        pxSize = Math.min(dm.widthPixels / 3, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
                                        .getDisplayMetrics())));
            		        }
        					
                        	// Screens at least 600 px wide use the larger MINI_KIND thumbnail and
                        	// narrower ones use MICRO_KIND. A failed query ends the task with no
                        	// bitmap, and nothing is cached.
                        	if(dm.widthPixels>=600) try{
                    		bmp = MediaStore.Images.Thumbnails.getThumbnail(
                    				Gallery.this.getContentResolver(), 
                    				Long.parseLong(imageKey), 
                    				MediaStore.Images.Thumbnails.MINI_KIND, 
                    				null);
                        	}catch (Exception e) {
                        		return null; 
                    		} catch (Error e) {
                    			return null; 
                    		}else try{
                        		bmp = MediaStore.Images.Thumbnails.getThumbnail(
                        				Gallery.this.getContentResolver(), 
                        				Long.parseLong(imageKey), 
                        				MediaStore.Images.Thumbnails.MICRO_KIND, 
                        				null);
                    		}catch (Exception e) {
                        		return null; 
                    		} catch (Error e) {
                    			return null; 
                    		}

                        	// Also stops when no size could be found, since cropping needs a
                        	// positive side.
                        	if (bmp == null || pxSize < 1) return null;
                        	
                        	try{
                        		// Scales and centre-crops to an exact pxSize square, so cells stay
                        		// uniform whatever the source aspect ratio.
                        		bmp = ThumbnailUtils.extractThumbnail(bmp, pxSize, pxSize);
                        	}catch (Exception e) {
                        		return null; 
                        	} catch (Error e) {
                        		return null; 
                        	}

                        	// A freshly made thumbnail goes into both caches, each keyed by image id.
                        	try{
	                        	addBitmapToMemoryCache(imageKey, bmp);
	                        }catch (Exception e) {} catch (Error e) {}
                        	try{
	                        	addBitmapToCache(imageKey, bmp);
	                        }catch (Exception e) {} catch (Error e) {}
                            return bmp;
                        }

                        @Override
                        protected void onPostExecute(Bitmap imageBitmap) {
                            // Checked again after loading because the holder may have been rebound
                            // to another position or, after a bucket change, to another image at
                            // the same position. A late result must not land in the wrong cell.
                            if(!isCancelled() && v!=null && v.position==position && String.valueOf(v.imageId).equals(imageKey) && imageBitmap!=null) {
                            	// The old image is cleared before the new bitmap is set and made
                            	// visible, which undoes the hide done when the cell was recycled.
                            	if(v.imageView!=null){
                            		try{
		                            	v.imageView.setImageBitmap(null);
		                            }catch (Exception e) {} catch (Error e) {}
                            		try{
		                            	v.imageView.setVisibility(View.VISIBLE);         
		                            }catch (Exception e) {} catch (Error e) {}
                            		try{
		                            	v.imageView.setImageBitmap(imageBitmap);
                            		}catch (Exception e) {} catch (Error e) {}
                            	}
                            }
                        }
                    }.execute(holder);
                    }catch (Exception e) {
                    	// If the task cannot be started, the cell is returned without an image.
                    	return convertView; 
                	} catch (Error e) {
                		return convertView; 
                	}
                }
            }
			return convertView;
		}
	
		
		

		private LruCache<String, Bitmap> mMemoryCache;
		private DiskLruCache mDiskLruCache;
		/**
		 * Guards mDiskLruCache and mDiskCacheStarting. Every disk read, write, open and close
		 * holds it, so they run one at a time.
		 */
		private final Object mDiskCacheLock = new Object();
		/**
		 * Stays true until initDiskCache finishes, whether or not it succeeds;
		 * getBitmapFromDiskCache waits on the lock while it is true.
		 */
		private boolean mDiskCacheStarting = true;
		private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 100; // 100MB
		private static final String DISK_CACHE_SUBDIR = "bfn_grid_cache";
		
		
		/**
		 * Opens the disk cache only when none is open, creating its directory first. App version 1
		 * and one value per entry are passed, so each key holds a single JPEG stream. The starting
		 * flag is cleared and waiters are woken even when opening fails; mDiskLruCache then stays
		 * null and the disk methods do nothing.
		 */
		public void initDiskCache() {
			synchronized (mDiskCacheLock) {
				if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
					File diskCacheDir = AzrCustomGalleryExtension.context.getDiskCacheDir(DISK_CACHE_SUBDIR);
					if (diskCacheDir != null) {
						if (!diskCacheDir.exists()) {
							diskCacheDir.mkdirs();
						}
						try{
							mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 1, DEFAULT_DISK_CACHE_SIZE);
						}catch (Exception e) { } catch (Error e) {}
					}
				}
				mDiskCacheStarting = false;
				try{
					mDiskCacheLock.notifyAll();
				}catch (Exception e) { } catch (Error e) {}
			}
		}
		
		/**
		 * Stores the bitmap as a JPEG at quality 60 under the hashed key, so cached thumbnails are
		 * smaller than the bitmaps but lose some detail. An existing entry is never replaced: its
		 * stream is closed and the method returns.
		 */
		public void addBitmapToCache(String data, Bitmap bitmap) {
			final String key = hashKeyForDisk(data);
			DiskLruCache.Snapshot snapshot = null;
			synchronized (mDiskCacheLock) {
				if (mDiskLruCache != null) {
					OutputStream out = null;
					try {
						snapshot = mDiskLruCache.get(key);
						if(snapshot!=null){
							InputStream resultIn = snapshot.getInputStream(0);
							if (resultIn != null) {
								resultIn.close();
							}
							return;
						}

						// edit returns null while another edit of the same key is open, and then
						// nothing is written.
						DiskLruCache.Editor editor = mDiskLruCache.edit(key);
						if (editor != null) {
							out = editor.newOutputStream(0);
							// A failed compress aborts the edit, so no partial entry is committed.
							if (bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out)) {
								editor.commit();
							} else {
								editor.abort();
							}
							out.close();
						}
						// Cleared so the finally block does not close the stream a second time.
						out = null; 
					} catch (IOException e) {
					}catch (Exception e) {
					}finally {
						if (out != null) {
							try {
								out.close();
							}catch (Exception e) { } catch (Error e) {}
						}
					}
				}
			}
		}

		/**
		 * Waits until initDiskCache has run, then decodes the stored stream. A missing entry, a
		 * missing cache or a failed decode gives null. Decoding happens while the lock is held, so
		 * a slow read also holds up writes from other tasks.
		 */
		public Bitmap getBitmapFromDiskCache(String data) {
			final String key = hashKeyForDisk(data);
			Bitmap bitmap = null;
			synchronized (mDiskCacheLock) {
				while (mDiskCacheStarting) {
					try {
						mDiskCacheLock.wait();
					}catch (Exception e) { } catch (Error e) {}
				}

				if (mDiskLruCache != null) {
		             InputStream resultIn = null;
		             DiskLruCache.Snapshot snapshot = null;
		             try
		             {
		                snapshot = mDiskLruCache.get(key);
		                if(snapshot==null)return null;
		                resultIn = snapshot.getInputStream(0);
		                if (resultIn != null) {
	                	    bitmap = BitmapFactory.decodeStream(resultIn);
			             }
		             }catch (Exception e) {
		             }catch (Error e) {
		             } finally {
		                if(resultIn!=null){
		                	try{
								resultIn.close();
		                	}catch (Exception e) { } catch (Error e) {}
		                }
		             }
				}
			}
			return bitmap;
		}

		
		

		public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
			try{
	        	// The first bitmap stored for a key wins. Later puts for the same image are
	        	// ignored.
	        	if(mMemoryCache!=null && getBitmapFromMemCache(key) == null)
	        		mMemoryCache.put(key, bitmap);
	        }catch (Exception e) { } catch (Error e) {}
			
		}
		
		/**
		 * Returns null when the cache was never created or has been released by clearAllCache.
		 */
		public Bitmap getBitmapFromMemCache(String key) {
			if(mMemoryCache==null) return null;
			try{
				return mMemoryCache.get(key);
			}catch (Exception e) { } catch (Error e) {}
			return null;
		}

		/**
		 * Used on a bucket change. It drops the memory cache and empties the shared lists but
		 * keeps the disk cache, whose entries are keyed by image id and so apply to an image in
		 * any bucket.
		 */
		public void onlyClearData()
		{
			try{
				mMemoryCache.evictAll();
			}catch (Exception e) {} catch (Error e) {}
			
			if(AzrCustomGalleryExtension.context!= null){
				if(AzrCustomGalleryExtension.context.imageUrls!=null)try{
					AzrCustomGalleryExtension.context.imageUrls.clear();
				}catch (Exception e) { } catch (Error e) {}
				if(AzrCustomGalleryExtension.context.imageIds!=null)try{
					AzrCustomGalleryExtension.context.imageIds.clear();
				}catch (Exception e) { } catch (Error e) {}
			} 
		}

		public void dispose()
		{
			clearAllCache();
		}

		/**
		 * Afterwards memory lookups return null and disk writes are skipped. The disk reference is
		 * cleared only after a successful close.
		 */
		public void clearAllCache()
		{
			try{
				if(mMemoryCache!=null){
					try{
						mMemoryCache.evictAll();
					}catch (Exception e) {} catch (Error e) {}
					mMemoryCache = null; 
				}
				
				synchronized (mDiskCacheLock) {
					if(mDiskLruCache!=null){
						try{
							if(!mDiskLruCache.isClosed()){
								mDiskLruCache.close();
								mDiskLruCache = null; 
							}
						}catch (Exception e) {} catch (Error e) {}
					}
				}

			}catch (Exception e) {} catch (Error e) {}
		}
		
	}


	/**
	 * Builds the screen but loads no images; the lists and grid are filled by serializeItems.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        if(AzrCustomGalleryExtension.context!= null){
 	        setContentView(AzrCustomGalleryExtension.context.getResourceId("layout.activity_gallery"));
	        AzrCustomGalleryExtension.context.onCreateActivity(this);

  	        // Without readable storage no image can be queried, so the picker cancels right away
  	        // and returns before sharedPref is set.
  	        if(!AzrCustomGalleryExtension.context.isSdReadable()){
  				String message = "Your usb storage is in use. We can not access your photos. Please turn of usb storage and restart the app."; 
  				Toast.makeText(Gallery.this, message, Toast.LENGTH_SHORT).show();

  				AzrCustomGalleryExtension.context.dispatchStatusEventAsync("CANCEL", "OK");
  				return ;
  	        }
  	        

  	        try{
  				sharedPref = getPreferences(Context.MODE_PRIVATE);
  	        	}catch (Exception e){} catch (Error e) {}
  	        
  	        try{
  	        	// Shows 0/max in collage mode; setCounter does nothing otherwise.
  	        	setCounter(0, AzrCustomGalleryExtension.context.maxSelectionCount);
  	       	}catch (Exception e){} catch (Error e) {}
  	        
	        Button shownButton = null;
			Button hiddenButton = null;

			// Collage mode shows button1 and hides the camera button; single-pick mode does the
			// reverse.
			if(AzrCustomGalleryExtension.context.isCollage){
	            shownButton = findViewById(AzrCustomGalleryExtension.context.getResourceId("id.button1"));
				hiddenButton = findViewById(AzrCustomGalleryExtension.context.getResourceId("id.button_camera"));
				
			}else{
	            hiddenButton = findViewById(AzrCustomGalleryExtension.context.getResourceId("id.button1"));
				shownButton = findViewById(AzrCustomGalleryExtension.context.getResourceId("id.button_camera"));
			}

			if(hiddenButton!=null)hiddenButton.setVisibility(View.GONE);
  			if(shownButton!=null)shownButton.setVisibility(View.VISIBLE);
  			
        	AzrCustomGalleryExtension.context.dispatchStatusEventAsync("ONCREATE", "OK");

        }
	}

	/**
	 * The grid is bound only when at least one image was found; with none, the adapter and spinner
	 * are not set up.
	 */
	public void serializeItems(){
		try{
			bucketList();
			setImagesList();
	        }catch (Exception e) { } catch (Error e) {}
        if(AzrCustomGalleryExtension.context!= null && AzrCustomGalleryExtension.context.imageIds!=null && AzrCustomGalleryExtension.context.imageUrls!=null &&
        		AzrCustomGalleryExtension.context.imageIds.size()>0 && AzrCustomGalleryExtension.context.imageUrls.size()>0){
        	setAdapter();
        }
	}
	


    /**
     * Rebuilds the bucket lists from scratch. Index 0 is the default name with id -1, so spinner
     * positions match list indices and real buckets start at 1.
     */
    private void bucketList(){
    	AzrCustomGalleryExtension.context.bucketNames = new ArrayList<String>(); 
    	AzrCustomGalleryExtension.context.bucketIds = new ArrayList<String>(); 
    	
    	AzrCustomGalleryExtension.context.bucketNames.add(AzrCustomGalleryExtension.context.defaultBucketName); 
    	AzrCustomGalleryExtension.context.bucketIds.add("-1");

    	Cursor cursor = null;
		String[] projection = new String[] {
		    MediaStore.Images.Media.BUCKET_ID,
		    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		    };
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		try{
			 // the selection closes the WHERE clause early to group the rows by bucket
			 cursor = getContentResolver().query(images, projection, 
			            "1) GROUP BY 1,(2" , null, "");

		    if (cursor != null && cursor.moveToFirst()) {
		        int bucketColumnIndex = cursor.getColumnIndex(
		                MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		        int bucketIdColumnIndex = cursor.getColumnIndex(
		                MediaStore.Images.Media.BUCKET_ID);

		        do {
		        	try{
		        		// Rows without a display name are skipped in both lists, so names and ids
		        		// stay at the same indices.
		        		if(cursor.getString(bucketColumnIndex)!=null && 
		        				cursor.getString(bucketColumnIndex).length()>0){
					        	AzrCustomGalleryExtension.context.bucketNames.add(cursor.getString(bucketColumnIndex));
					            AzrCustomGalleryExtension.context.bucketIds.add(cursor.getString(bucketIdColumnIndex));
		        		}
		        	}catch (Exception e) { } catch (Error e) {}
		        } while (cursor.moveToNext());

		    }
		}catch (Exception e) { } catch (Error e) {}

    	try{
	        if(cursor != null) cursor.close();
    	}catch (Exception e) { } catch (Error e) {}

    	try{
	        // Restores the last chosen bucket; if sharedPref is null, the exception is caught and
	        // the index keeps its current value.
	        selectedBucket = sharedPref.getInt("selected_bucket", 0);
    	}catch (Exception e) { } catch (Error e) {}
    }
	

    
    
    /**
     * Reloads imageUrls and imageIds for the selected bucket, newest first by date taken. Both
     * lists are replaced with new empty ones even when the query fails, so the previous bucket's
     * entries never remain.
     */
    private void setImagesList(){
        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };

        String selection = null;
        // Position 0 is the default entry and queries every image. For a later position, the
        // bucket id goes into the selection string; if that index is past the end of bucketIds,
        // the lookup throws, is caught, and the query runs unfiltered.
        if(selectedBucket>0){
        	try{
        		selection = MediaStore.Images.Media.BUCKET_ID + " = \'" + AzrCustomGalleryExtension.context.bucketIds.get(selectedBucket) + "\'" ;
            }catch (Exception e) { } catch (Error e) {}
        }
        
        Cursor cursor = null;

        try{
	        cursor =
	                getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  // media to query
	                		projection,  // columns of data to retrieve
                        selection,
                        null,
                        "datetaken DESC");
        }catch (Exception e) { } catch (Error e) {}
        
        
		if(AzrCustomGalleryExtension.context.imageUrls != null && AzrCustomGalleryExtension.context.imageUrls.size()>0)
			AzrCustomGalleryExtension.context.imageUrls = null;
		if(AzrCustomGalleryExtension.context.imageIds != null && AzrCustomGalleryExtension.context.imageIds.size()>0)
			AzrCustomGalleryExtension.context.imageIds = null;
		AzrCustomGalleryExtension.context.imageUrls = new ArrayList<String>();
		AzrCustomGalleryExtension.context.imageIds = new ArrayList<Long>();

		// With no cursor, both lists stay empty.
		if(cursor == null) return ;
		int imageCount = 0;

			try{
				imageCount = cursor.getCount();
			}catch (Exception e) { 
				imageCount = 0;
			} 
			catch (Error e) {  
				imageCount = 0;
			}
			
	        int dataColumnIndex = 0;
	        int idColumnIndex = 0;
	        // The try is the loop body, so a row that throws is skipped and the loop goes on to
	        // the next one.
	        for(int i=0;i<imageCount; i++) try{
	            if (cursor.moveToPosition(i)) {
    	            dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
    	            idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
    	            // Rows without a file path are dropped from both lists together, so index i in
    	            // imageUrls matches index i in imageIds.
    	            if(cursor.getString(dataColumnIndex)!=null && cursor.getString(dataColumnIndex).length()>0){
	    	            AzrCustomGalleryExtension.context.imageUrls.add(cursor.getString(dataColumnIndex));
	    	            AzrCustomGalleryExtension.context.imageIds.add(cursor.getLong(idColumnIndex));
    	            }
	            }
	        } catch (Exception e) { } catch (Error e) {}
	      
      try{
		  if(cursor != null) cursor.close();
	  }catch (Exception e) { } catch (Error e) {}
    }

    
    
	/**
	 * Creates a new adapter, with fresh caches, each time it is called.
	 */
	private void setAdapter(){
		imageAdapter = new ImageAdapter(this);

		final GridView imagegrid = findViewById(AzrCustomGalleryExtension.context.getResourceId("id.gridview"));
		try{
			// The measured column width sets the thumbnail side. If it is below 1, the square
			// layout's width is tried next; if both are below 1, each load falls back to its own
			// size.
			imageAdapter.gridColumnWidth = imagegrid.getColumnWidth();
		}catch (Exception e){} catch (Error e) {}
		
		if(imageAdapter.gridColumnWidth<1){
			SquareRelativeLayout squareLayout = findViewById(AzrCustomGalleryExtension.context.getResourceId("id.sqrelativelay"));
			try{
				imageAdapter.gridColumnWidth = squareLayout.getWidth();
			}catch (Exception e){} catch (Error e) {}			
		}
		
		imagegrid.setAdapter(imageAdapter);
	    imagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	                int position, long id) {
	        	adapterOnclickHandler(view, position, id); 
	        }
	    });
	    

	    // After bucketList, both lists hold at least the default entry, so the spinner is set up
	    // whenever bucketList ran.
	    if(AzrCustomGalleryExtension.context.bucketIds!=null && AzrCustomGalleryExtension.context.bucketNames.size()>0 && AzrCustomGalleryExtension.context.bucketIds.size()>0){
			final Spinner dropdown = findViewById(AzrCustomGalleryExtension.context.getResourceId("id.spinner1"));
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, AzrCustomGalleryExtension.context.bucketNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			if(!AzrCustomGalleryExtension.context.bucketNames.equals("")) try{
				dropdown.setAdapter(adapter);
			
				// Only an index inside bucketNames is applied; otherwise the spinner keeps its
				// first entry.
				if(selectedBucket>-1 && selectedBucket<AzrCustomGalleryExtension.context.bucketNames.size()){
					try{
	        		dropdown.setSelection(selectedBucket);
		        	}catch (Exception e){} catch (Error e) {}
				}
				
				dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
							final long id) {
						
						// Returning when position equals selectedBucket means the callback for the
						// restored selection, or a re-pick of the current bucket, does not reload
						// the list.
						if (AzrCustomGalleryExtension.context == null || position == selectedBucket) return;
						
						try{
	        				selectedBucket = parent.getSelectedItemPosition();
		        			}catch (Exception e){} catch (Error e) {}
						
						try{
	        				imageAdapter.wait();
		        			}catch (Exception e){
	        			} 
		        			catch (Error e) {
		        			} 
						
						try{
							// The memory cache is cleared before the list is rebuilt, so the old
							// bucket's bitmaps are freed.
							imageAdapter.onlyClearData();
							// setImagesList reads selectedBucket, so it must run after the
							// assignment above.
							setImagesList();
							// The grid is refreshed only when the new bucket has at least one
							// image.
							if(AzrCustomGalleryExtension.context.imageUrls!=null && AzrCustomGalleryExtension.context.imageUrls.size()>0)
								imageAdapter.notifyDataSetChanged();
		        			}catch (Exception e){} catch (Error e) {}
						
						try{
							SharedPreferences.Editor editor = sharedPref.edit();
							// commit writes the preference before returning, so the next
							// bucketList call reads this choice.
							editor.putInt("selected_bucket", selectedBucket);
							editor.commit();
	        				}catch (Exception e){} catch (Error e) {}
					}

					@Override
					public void onNothingSelected(final AdapterView<?> parent) {
					}

				});
				dropdown.setVisibility(View.VISIBLE);
			}catch (Exception e){} catch (Error e) {}
			
		}
		
	}


	/**
	 * In collage mode with a limit of at least 2, a tap toggles that cell's checkmark. In any
	 * other case, a tap picks that one image, hides the activity and dispatches OK.
	 */
	public void adapterOnclickHandler(View view, int position, long id){
		if(AzrCustomGalleryExtension.context == null) return; 
		if(AzrCustomGalleryExtension.context.isCollage && AzrCustomGalleryExtension.context.maxSelectionCount>=2){   
			try{
				ViewHolder holder = (ViewHolder) view.getTag();
				int selectedCount = 0; 
				if(AzrCustomGalleryExtension.context!=null && AzrCustomGalleryExtension.context.selectedUrls!=null)
					selectedCount =	AzrCustomGalleryExtension.context.selectedUrls.size();
				// This is the count the selection would reach with this tap. With a limit of 3 and
				// 3 already chosen it is 4, so an unchecked cell is refused with a toast, while a
				// checked cell can still be unchecked.
				selectedCount++;
				
				if(selectedCount>AzrCustomGalleryExtension.context.maxSelectionCount && holder.isChecked!=true){
					String message = "Please select up to a maximum of "+AzrCustomGalleryExtension.context.maxSelectionCount+" photo(s)";
					Toast.makeText(Gallery.this, message, Toast.LENGTH_SHORT).show();
					return;
				}

				if(holder==null) return ;
				// The holder is toggled first, so setToSelectionItem adds or removes the URL to
				// match the new state, and the counter then shows the updated size.
				holder.isChecked = !holder.isChecked;
            	if(AzrCustomGalleryExtension.context.imageUrls!=null && AzrCustomGalleryExtension.context.imageUrls.size()>0 &&	AzrCustomGalleryExtension.context.selectedUrls!=null)
        		{
            		setToSelectionItem(AzrCustomGalleryExtension.context.imageUrls.get(position), holder.isChecked);
            		setCounter(AzrCustomGalleryExtension.context.selectedUrls.size(), AzrCustomGalleryExtension.context.maxSelectionCount);
            		if(holder.isChecked){
    	            	holder.checkedView.setVisibility(View.VISIBLE);
            		}else{
	    	            holder.checkedView.setVisibility(View.GONE);
            		}
        		}
			}catch (Exception e){} catch (Error e) {}
		}else{
			// url stays empty if the lists are empty or the position is out of range, and OK is
			// then dispatched with an empty string.
			String url = ""; 
			
				try{
	        	setVisible(false);
				} catch (Exception e) {
				} catch (Error e) {
				}
				
				if(AzrCustomGalleryExtension.context.imageUrls!=null && AzrCustomGalleryExtension.context.imageUrls.size()>0)
					try{
						url = AzrCustomGalleryExtension.context.imageUrls.get(position); 
					}catch (Exception e){} catch (Error e) {}
				
		    	AzrCustomGalleryExtension.context.dispatchStatusEventAsync("OK", url);
			
		}
	}
	
	/**
	 * Keeps selectedUrls free of duplicates. Removing deletes the first equal entry, and adding
	 * appends only when no equal entry exists. Nothing happens when the list is null.
	 */
	public void setToSelectionItem(String url, boolean add)
	{
		int i=0; 
		boolean has = false; 
		try{
			if(AzrCustomGalleryExtension.context.selectedUrls!=null)
			if(add==false){
				for(i=0;i<AzrCustomGalleryExtension.context.selectedUrls.size(); i++){
					if(AzrCustomGalleryExtension.context.selectedUrls.get(i).equals(url)){
						AzrCustomGalleryExtension.context.selectedUrls.remove(i);
						return ;
					}
				}
			}else{
				for(i=0;i<AzrCustomGalleryExtension.context.selectedUrls.size(); i++){
					if(AzrCustomGalleryExtension.context.selectedUrls.get(i).equals(url)){
						has = true; 
					}
				}
				if(has==false)
					AzrCustomGalleryExtension.context.selectedUrls.add(url);
			}
			}catch (Exception e){} catch (Error e) {}
	}

	/**
	 * Linear search by string equality, so a path counts as selected wherever it appears in the
	 * list.
	 */
	public boolean isItemSelected(String url)
	{
		int i=0; 
		try{
		if(AzrCustomGalleryExtension.context.selectedUrls!=null && AzrCustomGalleryExtension.context.selectedUrls.size()>0){
			for(i=0;i<AzrCustomGalleryExtension.context.selectedUrls.size(); i++){
				if(AzrCustomGalleryExtension.context.selectedUrls.get(i).equals(url)){
					return true; 
				}
			}
		}
		}catch (Exception e){} catch (Error e) {}
		return false;
	}
	

	
	/**
	 * Shows the count as selected/max, for example 2/5, and only in collage mode.
	 */
	private void setCounter(int selectedCount, int maxCount)
	{
		TextView txtcounter = findViewById(AzrCustomGalleryExtension.context.getResourceId("id.textView1"));
		if(txtcounter==null || AzrCustomGalleryExtension.context==null || !AzrCustomGalleryExtension.context.isCollage) return ;
		try{
			if(txtcounter.getVisibility()!=View.VISIBLE)
				txtcounter.setVisibility(View.VISIBLE);
			txtcounter.setText(selectedCount+"/"+maxCount);
		}catch (Exception e){} catch (Error e) {}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}

	/**
	 * Back always leaves through super. CANCEL is dispatched as well unless the camera button has
	 * set isComeFromGallery.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		if( AzrCustomGalleryExtension.context == null ||  AzrCustomGalleryExtension.context.isComeFromGallery==false){
			onCancel(); 
		}
	}
	
	/**
	 * Puts a ';' after every path, so a.jpg and b.jpg give a.jpg;b.jpg; . An empty selection
	 * cancels instead of sending OK.
	 */
	public void btnChoosePhotosClick(View v){ 
		try{
        	setVisible(false);
		} catch (Exception e) {
		} catch (Error e) {
		}
		
		if(AzrCustomGalleryExtension.context!=null){

			String urls = "";
		    try{
				if(AzrCustomGalleryExtension.context.selectedUrls!=null && AzrCustomGalleryExtension.context.selectedUrls.size()>0){
					int l = AzrCustomGalleryExtension.context.selectedUrls.size();
					for(int i=0;i<l;i++){
						urls = urls + AzrCustomGalleryExtension.context.selectedUrls.get(i) + ";" ;
					}
				}
		    }catch (Exception e){} catch (Error e) {}
		    
	    	if(urls!="" && urls.length()>0){
				AzrCustomGalleryExtension.context.dispatchStatusEventAsync("OK", urls);
	    	}else{
	    		onCancel(); 
	    	}
		}
	}

	public void btnBackClick(View v){
		onCancel(); 
	}

	public void onCancel(){
		if(AzrCustomGalleryExtension.context!=null){
				try{
		        	setVisible(false);
				} catch (Exception e) {
				} catch (Error e) {
				}

	    	AzrCustomGalleryExtension.context.dispatchStatusEventAsync("CANCEL", "OK");
    	}
	}

	/**
	 * Sets isComeFromGallery before starting the camera, which makes onBackPressed skip its
	 * cancel. A flag on the context decides which of its two camera entry points runs.
	 */
	public void btnCameraClick(View v){
		if(AzrCustomGalleryExtension.context!=null){

				try{
		        	setVisible(false);
				} catch (Exception e) {
				} catch (Error e) {
				}

				
				AzrCustomGalleryExtension.context.isComeFromGallery = true;
				if(	AzrCustomGalleryExtension.context.isAmazonCamera )
	    			AzrCustomGalleryExtension.context.openAmazonCameraFunctionNext();
		    	else
					AzrCustomGalleryExtension.context.startCameraActivityForAction(); 
    	}
	}

	/**
	 * Releases the adapter's caches and drops the adapter, then removes the grid's child views.
	 */
	public void dispose(){ 
		if(imageAdapter!=null){
			try{
			imageAdapter.dispose();
			}catch (Exception e){} catch (Error e) {}
			imageAdapter = null; 
		}
		try{
			GridView gallery = findViewById(AzrCustomGalleryExtension.context.getResourceId("id.gridview"));
			if(gallery!=null) gallery.removeAllViews();
		}catch (Exception e){} catch (Error e) {}
	}

	/**
	 * Turns a cache key into an MD5 hex string, 32 lowercase digits for the 16-byte digest, taking
	 * the key's bytes in the platform default charset. If MD5 is unavailable, the key's hashCode
	 * in decimal is used; any other failure returns null.
	 */
	public static String hashKeyForDisk(String key) {
		String cacheKey = null;
		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(key.getBytes());
			cacheKey = bytesToHexString(digest.digest());
		}catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}catch (Exception e){} catch (Error e) {}
		return cacheKey;
	}

	/**
	 * Writes two hex digits per byte. Masking with 0xFF makes the byte unsigned, and a single
	 * digit is padded, so 0x0A becomes 0a rather than a.
	 */
	private static String bytesToHexString(byte[] bytes) {
		try{
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				String hex = Integer.toHexString(0xFF & bytes[i]);
				if (hex.length() == 1) {
					builder.append('0');
				}
				builder.append(hex);
			}
			return builder.toString();
		}catch (Exception e){
			return null;
		} catch (Error e) {
			return null; 
		}
	}



}
