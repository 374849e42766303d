package com.cymevo.marksix.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stores files under the app cache directory, optionally in a subdirectory, named by an MD5 hex of
 * the key unless hashing is turned off.
 */
public class CacheFile {
	private static final String TAG = "CacheFile";
	
	protected String mDir = null;
	protected Context mContext = null;
	protected boolean mHashFilename = true;
	
	public CacheFile(Context context) {
		mContext = context;
	}
	
	public CacheFile(Context context, boolean hashFilename) {
		mContext = context;
		mHashFilename = hashFilename;
	}
	
	public CacheFile(Context context, String dir) {
		mContext = context;
		mDir = dir;
	}
	
	public CacheFile(Context context, String dir, boolean hashFilename) {
		mContext = context;
		mDir = dir;
		mHashFilename = hashFilename;
	}
	
	public void setCurrentDirectory(String dir) {
		mDir = dir;
	}
	
	public String getCurrentDirectory() {
		return mDir;
	}
	
	public String getCurrentFullPath() {
		return getCacheDir(mContext, mDir).getPath();
	}
	
	/**
	 * Returns null if the file could not be created.
	 */
	public File createFileIfNotExists(String fileKey) {
		File detailsFile = getFile(fileKey);

		if (!detailsFile.exists()) {
			try {
				// The result is ignored; a false return still yields the File object.
				detailsFile.createNewFile();
			} catch (IOException ex) {
				Log.d(TAG, "createFileIfNotExists - IOException: " + ex.getMessage());
				detailsFile = null;
			}
		}
		
		return detailsFile;
	}
	
	public boolean exists(String fileKey) {
		File file = getFile(fileKey);
		return file.exists();
	}

	public void setHashFilename(boolean hashFilename) {
		mHashFilename = hashFilename;
	}
	
	/**
	 * Creates the cache directory as a side effect even when only checking existence.
	 */
	public File getFile(String fileKey) {
		File file = null;
		
		if (mHashFilename) {
			String cacheFileKey = hashKey(fileKey);
			file = new File(createCacheDirIfNotExists(mDir).getPath() + File.separator + cacheFileKey);
		} else {
			file = new File(createCacheDirIfNotExists(mDir).getPath() + File.separator + fileKey);
		}
		
		return file;
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void setContent(String fileKey, byte[] content) {

		// Nothing is written when the file could not be created.
		File bitmapFile = createFileIfNotExists(fileKey);
		if (bitmapFile == null) return;
		
		bitmapFile.setWritable(true);
		
		OutputStream bitmapFileOut = null;

		try {
			bitmapFileOut = new FileOutputStream(bitmapFile);
			bitmapFileOut.write(content);
		} catch (IOException ex) {
        	Log.d(TAG, "setContent - IOException: " + ex.getMessage());
		} finally {
			if (bitmapFileOut != null) {
				try {
					bitmapFileOut.close();
				} catch (IOException ex) {
		        	Log.d(TAG, "setContent - IOException: " + ex.getMessage());
				}
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void setContent(String fileKey, String content) {

		File file = createFileIfNotExists(fileKey);
		if (file == null) return;
		
		file.setWritable(true);
		
		OutputStream fileOut = null;

		try {
			fileOut = new FileOutputStream(file);
			// Written as UTF-8, the charset getContent decodes, so any text survives the round trip.
			fileOut.write(content.getBytes("UTF-8"));
		} catch (IOException ex) {
        	Log.d(TAG, "setContent - IOException: " + ex.getMessage());
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException ex) {
		        	Log.d(TAG, "setContent - IOException: " + ex.getMessage());
				}
			}
		}
	}
	
	/**
	 * Returns null if missing or unreadable, and an empty string for an empty file.
	 */
	public String getContent(String fileKey) {
		String content = null;

		if (exists(fileKey)) {
			
			File dataFile = getFile(fileKey);
			InputStream fiStream = null;
	
			try {
				if (dataFile.canRead()) {
					
					content = "";
					fiStream = new FileInputStream(dataFile);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
					int read;
					
					while ((read = fiStream.read()) != -1) {
						bos.write(read);
					}
					// The bytes are decoded together, so multi-byte characters stay whole.
					content = bos.toString("UTF-8");
				}
			} catch (IOException ex) {
	        	Log.d(TAG, "getContent - IOException: " + ex.getMessage());
			} finally {
				if (fiStream != null) {
					try {
						fiStream.close();
					} catch (IOException ex) {
			        	Log.d(TAG, "getContent - IOException: " + ex.getMessage());
					}
				}
			}
		}

		return content;
	}
	
	public byte[] getContentBytes(String fileKey) {
		byte[] content = null;

		if (exists(fileKey)) {
			
			File dataFile = getFile(fileKey);
			InputStream fiStream = null;
	
			try {
				if (dataFile.canRead()) {
					
					fiStream = new FileInputStream(dataFile);
					
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int nRead = 0;
					
					while ((nRead = fiStream.read(buffer)) != -1) {
						bos.write(buffer, 0, nRead);
					}

					content = bos.toByteArray();
				}
			} catch (IOException ex) {
	        	Log.d(TAG, "getContent - IOException: " + ex.getMessage());
			} finally {
				if (fiStream != null) {
					try {
						fiStream.close();
					} catch (IOException ex) {
			        	Log.d(TAG, "getContent - IOException: " + ex.getMessage());
					}
				}
			}
		}
		
		return content;
	}

	/**
	 * Creates a unique subdirectory of the designated app cache directory. Tries to use external
	 * but if not mounted, falls back on internal storage.
	 * @param uniqueName A unique directory name to append to the cache dir
	 */
	private File createCacheDirIfNotExists(final String uniqueName) {
		
		final File dir = getCacheDir(mContext, uniqueName);
		
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
	    return dir;
	}
	
	/**
	 * A hashing method that changes a string (like a URL) into a hash suitable for using as a
	 * disk filename.
	 * @param key The key used to store the file
	 */
	public String hashKey(final String key) {
	    String cacheKey;
	    
	    try {
	        final MessageDigest digest = MessageDigest.getInstance("MD5");
	        
	        digest.update(key.getBytes());
	        cacheKey = bytesToHexString(digest.digest());
	    } catch (NoSuchAlgorithmException e) {
	        // Fallback name is the decimal hashCode, which may be negative and collides more
	        // easily than MD5.
	        cacheKey = String.valueOf(key.hashCode());
	    }
	    
	    return cacheKey;
	}

	private String bytesToHexString(byte[] bytes) {
	    StringBuilder builder = new StringBuilder();
	    
	    for (int i = 0; i < bytes.length; ++i) {
	        // Masking with 0xFF turns signed bytes into 0-255; for example -1 becomes "ff" rather
	        // than "ffffffff".
	        final String hex = Integer.toHexString(0xFF & bytes[i]);
	        
	        // Pads single digits, e.g. 0x0a to "0a", so a 16-byte MD5 always yields 32 characters.
	        if (hex.length() == 1) {
	            builder.append('0');
	        }

	        builder.append(hex);
	    }
	    
	    return builder.toString();
	}

	/**
	 * Get a usable cache directory (external if available, internal otherwise).
	 *
	 * @param context The context to use
	 * @return The cache dir
	 */
	public static File getRootCacheDir(Context context) {
	    // Check if media is mounted or storage is built-in, if so, try and use external cache dir
	    // otherwise use internal cache dir
		
		final String cachePath;
		
	    // External storage is used when mounted or non-removable and its cache dir can be had;
	    // otherwise the internal cache dir is used.
	    if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable())
	    		&& getExternalCacheDir(context) != null) {
	    	cachePath = getExternalCacheDir(context).getPath();
	    } else {
	        cachePath = context.getCacheDir().getPath();
	    }

	    return new File(cachePath);
	}

	/**
	 * Get a usable cache directory (external if available, internal otherwise).
	 *
	 * @param context The context to use
	 * @param uniqueName A unique directory name to append to the cache dir
	 * @return The cache dir
	 */
	public static File getCacheDir(Context context, String uniqueName) {
	    String cachePath;
	    cachePath = getRootCacheDir(context).getPath();

	    // Null or empty names resolve to the root cache directory itself.
	    if ((uniqueName != null) && (!uniqueName.equals(""))) {
	    	return new File(cachePath + File.separator + uniqueName);
	    }
	    
	    return new File(cachePath);
	}

	/**
	 * Check if external storage is built-in or removable.
	 *
	 * @return True if external storage is removable (like an SD card), false
	 *         otherwise.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isExternalStorageRemovable() {
	    return Environment.isExternalStorageRemovable();
	}

	/**
	 * Get the external app cache directory.
	 *
	 * @param context The context to use
	 * @return The external cache dir
	 */
	public static File getExternalCacheDir(Context context) {
	    return context.getExternalCacheDir();
	}

	/**
	 * Check how much usable space is available at a given path.
	 *
	 * @param path The path to check
	 * @return The space available in bytes
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static long getUsableSpace(File path) {
	    return path.getUsableSpace();
	}
	
    /**
     * Deletes files and directory trees, stopping at the first failure with an IOException.
     */
    public static void deleteFiles(final File... files) throws IOException {
        for (int i = 0; i < files.length; i++) {
            final File file = files[i];
            if (file.isFile() && !file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
            if (file.isDirectory()) {
                final File[] filesInDirectory = file.listFiles();
                if (filesInDirectory == null) {
                    throw new IllegalArgumentException("not a directory: " + filesInDirectory);
                }
                for (File fileInDirectory : filesInDirectory) {
                    if (fileInDirectory.isDirectory()) {
                        // The recursive call deletes the subdirectory itself.
                        deleteFiles(fileInDirectory);
                    }
                    else if (!fileInDirectory.delete()) {
                        throw new IOException("failed to delete file: " + fileInDirectory);
                    }

                }
                if (!file.delete()) {
                    throw new IOException("failed to delete directory: " + file);
                }
            }
        }
    }
}
