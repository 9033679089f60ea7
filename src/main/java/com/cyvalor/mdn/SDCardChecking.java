/*
 * Tests whether app files can be written, encrypted and decrypted on built-in storage and on a
 * secondary external path, using the Crypto stream API with a shared-preferences key chain and the
 * fixed Entity "abc". checkStorage and getStorageResult run the test on a PNG copied from the app
 * assets. checkStorage then shows a dialog when the external step fails; getStorageResult returns
 * a text summary instead. checkStorageDownload starts a download and registers a result callback,
 * and checkStorageDownloadFlow later runs the same chain on the downloaded PDF and hands its
 * report lines to that callback. The steps share static File fields: the encrypt methods set the
 * originals, the entry points store the encrypted and decrypted outputs, and the result checks and
 * deleteAllTestFile read them, so encrypting must come before decrypting, and both before the
 * external test.
 */
package com.cyvalor.mdn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.cyvalor.mdn.downloadModule.ExternalStorageHelper;
import com.cyvalor.mdn.downloadModule.GET;
import com.cyvalor.mdn.setting.SettingFragment_right;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class SDCardChecking {
	/**
	 * Holds the value returned by GET.doGET for the most recent checkStorageDownload call.
	 */
	public static long testID=0;
	/**
	 * Callback that receives the report lines built by checkStorageDownloadFlow, one entry per
	 * checked step.
	 */
	public interface SDCardResult{
		public void Result(ArrayList<String> results);
	}
	/**
	 * Only checkStorageDownload assigns this, so checkStorageDownloadFlow builds its report but
	 * shows nothing unless that method ran first.
	 */
	private static SDCardResult sCardResult;
	/**
	 * Used both as a folder and file name in the downloaded PDF path and as the bookID of the
	 * encrypted copy, so the download test writes 9487.sc beside 9487.PDF.
	 */
	private static final String BOOK_NAME = "9487";

	private static final String BOOK_NAME_EXTRAN = ".PDF";

	/**
	 * Outputs of the built-in test, set by the entry points from the encrypt and decrypt return
	 * values; read by getInternalStorageResult and deleteAllTestFile.
	 */
	private static File encryptFile;
	private static File decryptFile;
	private static File exEncryptFile;
	private static File exDecryptFile;
	/**
	 * Set by testExternalStorage and testExternalStorageDownload; the external encrypt and decrypt
	 * methods and finalResult read its path and flag, so it must be assigned before they run.
	 */
	private static ExternalStorageHelper storageHelper;
	/**
	 * Source files of each test, set as a side effect of the encrypt methods rather than returned;
	 * the exOriginalFile field below is the external counterpart.
	 */
	private static File originalFile;
	private static File exOriginalFile;
	/**
	 * Shown by checkStorageDownload and dismissed only at the end of checkStorageDownloadFlow.
	 */
	static ProgressDialog progress;
	/**
	 * Starts the download test: shows an indeterminate progress dialog, requests the file, and
	 * registers the callback that shows checkStorageDownloadFlow's report. The method does not run
	 * the encrypt and decrypt checks itself.
	 */
	public static void checkStorageDownload(final Context context) {
		URLHelp helper = new URLHelp(context);
		progress = ProgressDialog
				.show(context, null, "2131624384", true);
		progress.show();

		// Fills the base download URL template with a single argument through the activity's
		// formatString, so the context must be a BaseActivity or this cast throws.
		String url = ((BaseActivity) context).formatString(helper.getBaseDownloadURL(),
				new String[] { "9483" });
		String file="/draft/9487/Interactive_pdf/9487.PDF";
		// The folder argument and this relative path are the same pieces encryptFileDownload later
		// joins under the app Downloads directory to find the original PDF.
		testID=GET.doGET(context, url, "2016-07-26", file);
		// The callback is assigned after doGET returns, so it is in place before
		// checkStorageDownloadFlow can read it.
		sCardResult=new SDCardResult() {

			@Override
			public void Result(ArrayList<String> results) {
				AlertDialog.Builder sBuilder=new AlertDialog.Builder(context);
				String result="";
				// Each entry already ends in a newline and one more is added, so the lines ["A\n",
				// "B\n"] become "A\n\nB\n\n", with a blank line after every step.
				for(int i=0;i<results.size();i++){
					result+=results.get(i)+"\n";
				}
				sBuilder.setMessage(result);
				// The report button rebuilds the same text and emails it along with the device
				// model, the OS release and this package's versionName taken from PackageManager.
				sBuilder.setPositiveButton(context.getResources().getString(R.string.setting_send_report_to_sinchew_text), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String result="";
						for(int i=0;i<results.size();i++){
							result+=results.get(i)+"\n";
						}
						PackageInfo pInfo = null;
						try {
							pInfo = context
									.getPackageManager().getPackageInfo(context.getPackageName(), 0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						String version = pInfo.versionName;
						String emailBody="UserName:"+context.getResources().getString(R.string.sdcard_fill_in)+"\nDevice Model: "+Build.MODEL+"\nDevice Version: "+Build.VERSION.RELEASE+"\nApp Version:"+version+"\n\n"+result;
						// ACTION_SENDTO with a mailto URI whose address part is two address
						// strings joined by " , ", so the chooser offers only apps that handle
						// mailto.
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
								Uri.fromParts(
										"mailto",
										context.getResources().getString(
												R.string.setting_email1)
												+ " , "
												+ context
														.getResources()
														.getString(
																R.string.membership_textview_email2),
										null));
						emailIntent
								.putExtra(
										Intent.EXTRA_SUBJECT,
										context.getResources().getString(
												R.string.sdcard_storage_card_testing));
						emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
						context.startActivity(Intent.createChooser(
								emailIntent,
								context.getResources().getString(
										R.string.setting_send_report_to_sinchew_text)));
						// Test files are removed after either button, once the report has been
						// handed to the chooser or the dialog has been closed.
						deleteAllTestFile();
					}
				});
				sBuilder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						deleteAllTestFile();
					}
				});
				sBuilder.show();
			}
		};
	}
	/**
	 * Runs the encrypt and decrypt checks on the downloaded PDF and collects one report line per
	 * step. If an encrypt method returns null, the next exists() call throws, and the catch skips
	 * every later step. The lines gathered so far are still delivered and the progress dialog is
	 * still dismissed.
	 */
	public static void checkStorageDownloadFlow(Context context,String file){
		ArrayList<String> results=new ArrayList<String>();
		// The download is reported as OK unconditionally; the file argument is only echoed into
		// the text.
		results.add("Download from server : OK\n"+file+"\n");
		try {
			encryptFile=encryptFileDownload(context,BOOK_NAME);
			if(encryptFile.exists()){
				Log.v("haha", encryptFile.getAbsolutePath());
				results.add("encrypt file: OK\n"+encryptFile.getAbsolutePath()+"\n");
			}else{
				results.add("encrypt file: FAIL\n");
			}
			decryptFile= decrpyFileDownload(context, encryptFile);
			if(decryptFile.exists()){
				Log.v("haha", decryptFile.getAbsolutePath());
				results.add("decryptFile file: OK\n"+decryptFile.getAbsolutePath()+"\n");
			}else{
				results.add("decryptFile file: FAIL\n");
			}
			// Passes originalFile, which encryptFileDownload set as a side effect, on to the
			// external step and appends that step's lines to the report.
			results.addAll(testExternalStorageDownload(context,originalFile));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no callback registered, the report is dropped silently.
		if(sCardResult!=null){
			sCardResult.Result(results);
		
		}
		if(progress!=null)progress.dismiss();
	}
	/**
	 * Asset-based test that reports through a dialog; isInternal and isExternal are not read here.
	 * The dialog buttons in finalResult call this method again, so each retry repeats the asset
	 * copy, both tests and the cleanup.
	 */
	public static void checkStorage(Context context,boolean isInternal,boolean isExternal){
		copyAssets(context);
		try {
			encryptFile=encryptFile(context,"sample");
			if(encryptFile.exists())Log.v("haha", encryptFile.getAbsolutePath());
			decryptFile= decrpyFile(context, encryptFile);
			if(decryptFile.exists())Log.v("haha", decryptFile.getAbsolutePath());
			testExternalStorage(context, originalFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finalResult(context);
	}
	/**
	 * Runs the asset-based test and returns a multi-line summary of built-in and external
	 * availability, plus a suggestion line when the storage in use (per isInternal) failed.
	 */
	public static String getStorageResult(Context context,boolean isInternal){
		// Removes files left by an earlier run so only this run's files are checked.
		deleteAllTestFile();
		copyAssets(context);
		// Resets the helper and re-runs secondary storage detection before the test, so the
		// external step sees the current storage state.
		ExternalStorageHelper.reset(context);
		ExternalStorageHelper.checkSecondaryStorage(context);
		boolean internalResult=false;
		try {
			encryptFile=encryptFile(context,"sample");
			if(encryptFile.exists())Log.v("haha", encryptFile.getAbsolutePath());
			decryptFile= decrpyFile(context, encryptFile);
			if(decryptFile.exists())Log.v("haha", decryptFile.getAbsolutePath());
			// Captured before testExternalStorage, so the built-in result reflects the files
			// before the external step passes originalFile to moveFileToExternalStorage.
			internalResult=getInternalStorageResult();
			testExternalStorage(context, originalFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String currently_used="";
		String b_in="";
		String external="";
		String internal_=context.getString(R.string.sdcard_build_in);
		String external_=context.getString(R.string.sdcard_external);
		String can_="";
		if(isInternal){
			currently_used=context.getString(R.string.sdcard_build_in);
		}else{
			currently_used=context.getString(R.string.sdcard_external);
		}
		if(internalResult){
			b_in=context.getString(R.string.sdcard_available);
		}else{
			b_in=context.getString(R.string.sdcard_unavailable);
		}
		if(getExternalStorageResult()){
			external=context.getString(R.string.sdcard_available);
		}else{
			external=context.getString(R.string.sdcard_unavailable);
		}
		String internalText=internal_+" ： "+b_in;
		String externalText=external_+" ： "+external;
		// Suggestion choice. If isInternal is true and the built-in test failed, the line suggests
		// switching to external. If isInternal is false and the external test failed, it suggests
		// switching to built-in. Otherwise the line stays empty.
		if(!internalResult&&isInternal){
			can_=context.getString(R.string.sdcard_replace_external);
		}else if(!getExternalStorageResult()&&!isInternal){
			can_=context.getString(R.string.sdcard_replace_internal);
		}else{
			can_="";
		}
		// The text reads: the currently-used label and the storage name, a blank line, "<built-in>
		// ： <status>", "<external> ： <status>", then the suggestion (possibly empty).
		String finalString=context.getString(R.string.sdcard_currently_used)+currently_used+"\n\n"+internalText+"\n"+externalText+"\n"+can_;
		// Resets the helper again and re-runs detection with the caller's isInternal choice, after
		// the test ran detection without that argument.
		ExternalStorageHelper.reset(context);
		ExternalStorageHelper.checkSecondaryStorage(context,isInternal);
		return finalString;
	}
	/**
	 * True only when all three built-in files are non-null and exist on disk at call time, so it
	 * must run before deleteAllTestFile.
	 */
	private static boolean getInternalStorageResult(){
		return originalFile!=null&&encryptFile!=null&&decryptFile!=null&&originalFile.exists()&&encryptFile.exists()&&decryptFile.exists();
	}
	/**
	 * Same check for the three external files; false when testExternalStorage skipped the external
	 * step and left the fields unset.
	 */
	private static boolean getExternalStorageResult(){
		return exOriginalFile!=null&&exEncryptFile!=null&&exDecryptFile!=null&&exOriginalFile.exists()&&exEncryptFile.exists()&&exDecryptFile.exists();
	}
	/**
	 * Reads storageHelper, so testExternalStorage must have assigned it in this or an earlier run.
	 * A dialog appears only when the external test failed and the helper's flag equals
	 * USE_EXTERNAL_STORAGE_TRUE.
	 */
	private static void finalResult(final Context context){
		boolean INHERIT_SUCESS = getInternalStorageResult();
		boolean EXTERNAL_SUCRESS=getExternalStorageResult();
		String useExternalStorageFlag = storageHelper.getUseExternalStorageFlag();
		String externalStoragePath = storageHelper.getExternalStoragePath();
		Log.v("ExpendableHeightGridView", "useExternalStorageFlag=" + useExternalStorageFlag +", path=" + externalStoragePath);
		
	
		// Both a failed external test and the use-external flag are needed; if external storage is
		// not in use, a failure there is only cleaned up.
		if ((EXTERNAL_SUCRESS==false) && useExternalStorageFlag != null
				&& useExternalStorageFlag
						.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
			String dialogMessage = context.getString(R.string.sdcard_cannot_save_on_external);
			AlertDialog.Builder sdResult = new AlertDialog.Builder(context);
			sdResult.setCancelable(false);
			sdResult.setMessage(dialogMessage);
			// "Switch to built-in" opens a second, non-cancelable dialog. Its cancel button
			// re-runs the whole test, and its OK button calls deleteAllBook and then
			// checkSecondaryStorage(context, true).
			sdResult.setPositiveButton(context.getString(R.string.sdcard_switch_builtin), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
					View view = LayoutInflater.from(context).inflate(
							R.layout.setting_change_path_layout, null);

					aBuilder.setView(view);
					aBuilder.setCancelable(false);
					aBuilder.setNegativeButton(
							R.string.storage_dialog_change_file_path_cancel, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									checkStorage(context,true,true);
								}
							});

					aBuilder.setPositiveButton(
							R.string.storage_dialog_change_file_path_ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									SettingFragment_right.deleteAllBook(context);
									ExternalStorageHelper.checkSecondaryStorage(context,true);
								}
							});

					aBuilder.show();
				}
			});
			sdResult.setNegativeButton(context.getString(R.string.sdcard_try_again), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					checkStorage(context,true, true);
				}
			});
			sdResult.show();
			

		} 
		// The dialog does not block, so this cleanup runs right after show() whatever the user
		// later picks.
		deleteAllTestFile();

	}
	/**
	 * Deletes each tracked test file that is non-null. The fields are not cleared, so a later call
	 * tries the same paths again and delete() simply returns false for files already gone.
	 */
	private static void deleteAllTestFile(){
		if(encryptFile!=null)encryptFile.delete();
		if(decryptFile!=null)decryptFile.delete();
		if(originalFile!=null)originalFile.delete();
		if(exOriginalFile!=null)exOriginalFile.delete();
		if(exEncryptFile!=null)exEncryptFile.delete();
		if(exDecryptFile!=null)exDecryptFile.delete();
	}
	/**
	 * Runs storage detection, refreshes storageHelper, and only when the flag equals
	 * USE_EXTERNAL_STORAGE_TRUE moves the given file and runs the external encrypt and decrypt.
	 * The fi argument is null if encryptFile returned before setting originalFile; getAbsolutePath
	 * then throws to the caller's catch.
	 */
	private static void testExternalStorage(Context context,File fi) throws Exception{

		ExternalStorageHelper.checkSecondaryStorage(context);
		storageHelper = ExternalStorageHelper.init(context);
		String useExternalStorageFlag = storageHelper.getUseExternalStorageFlag();
		if(useExternalStorageFlag != null && useExternalStorageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)){
			String i = ExternalStorageHelper.moveFileToExternalStorage(fi.getAbsolutePath(), context,true);

			try {
				// A null return from encryptEx makes exists() throw here; the local catch absorbs
				// it and leaves exDecryptFile unset.
				exEncryptFile=encryptEx(context,"sample");
				if(exEncryptFile.exists())Log.v("haha", exEncryptFile.getAbsolutePath());
				exDecryptFile= decrpyFileEx(context, exEncryptFile);
				if(exDecryptFile.exists())Log.v("haha", exDecryptFile.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			Log.v("haha","NO EXTERNAL");
		}
	
	
	
	}
	/**
	 * Decrypts sourceFile into sample_decrpy.png under the helper's external path and returns that
	 * File. Returns null when the source is missing, when crypto is unavailable or when an
	 * unlisted exception occurs. Key chain, initialization and file-not-found failures fall
	 * through and return whatever decryptedFile holds at that point.
	 */
	private static File decrpyFileEx(Context context,
			File sourceFile) {
	
		// Creates a new Crypto object with default implementations of a key chain
		// and crypto library.
		File decryptedFile = null;
		if(sourceFile.exists()){
	    Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context),
	        new SystemNativeCryptoLibrary());

	    if (!crypto.isAvailable()) {
	        // don't attempt to decrypt
	        Log.v("ExpandableHeightGridView", "crypto NOT VALID");
	        return null;
	    }

	    // Reading an encrypted file.

	    FileInputStream fis = null;
	    OutputStream outStream = null;
	    // The decrypted output is copied in 1024-byte chunks until read() returns -1. The finally
	    // block closes both file streams again, which closeQuietly tolerates after the explicit
	    // closes.
	    try {
	     fis = new FileInputStream(sourceFile);       

	       decryptedFile = new File(storageHelper.getExternalStoragePath(),
					"sample_decrpy.png");
	       outStream =
	           new BufferedOutputStream(
	               new FileOutputStream(decryptedFile));

	       // The Entity must match the one used by encryptEx, or the cipher stream cannot
	       // reproduce the original bytes.
	       InputStream is = crypto.getCipherInputStream(
	           fis,
	           new Entity("abc"));

	       byte[] buffer = new byte[1024];
	       int bytesRead;
	       while ((bytesRead = is.read(buffer)) != -1) {
	         outStream.write(buffer, 0, bytesRead);
	       }

	        is.close();
	        outStream.close();

	        } catch (KeyChainException e) {
	                Log.v("ExpandableHeightGridView", "KeyChainException");
	                    e.printStackTrace();
	                } catch (CryptoInitializationException e) {
	                    Log.v("ExpandableHeightGridView", "KeyChainException");
	                    e.printStackTrace();
	                } catch (FileNotFoundException e) {
	                	Log.v("ExpandableHeightGridView", "Fail To crypto the file");
	    	            e.printStackTrace();
	                } catch (Exception e) {
	                	Log.v("ExpandableHeightGridView", "Fail To crypto the file");
	    	            e.printStackTrace();
	    	            return null;
	                } finally {
	                	closeQuietly(fis);
	                	closeQuietly(outStream);
	                }
		}
		return decryptedFile;
	}
	/**
	 * Encrypts sinchew.png found under the helper's external path into bookID + ".sc" in the same
	 * folder; for example, bookID "sample" gives sample.sc. When the source is missing, the
	 * returned File is never written, so the caller's exists() reports failure.
	 */
	private static File encryptEx(Context context,String bookID){
	
	    Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context),
	        new SystemNativeCryptoLibrary());

	    if (!crypto.isAvailable()) {
	        // don't attempt to encrypt
	        Log.v("hehe", "NOT VALID");
	        return null;
	    }

	    File encryptFile = null;

	    // Sets the shared exOriginalFile as a side effect, which getExternalStorageResult and
	    // deleteAllTestFile later read.
	    exOriginalFile = new File(
				storageHelper.getExternalStoragePath(),
				"sinchew.png");
	     encryptFile = new File(
		    		exOriginalFile.getParentFile(),
	            bookID + ".sc");
			if (exOriginalFile.exists()) {

				try {
					RandomAccessFile f = new RandomAccessFile(
							exOriginalFile.getAbsolutePath(), "r");
					// The whole source is read into one array sized from the file length, then
					// written through the cipher stream in a single call.
					byte[] b = new byte[(int) f.length()];
					f.read(b);
					f.close();
					if (!crypto.isAvailable()) {
						// don't attempt to encrypt
						return null;
					}
					OutputStream fOut = new BufferedOutputStream(
							new FileOutputStream(encryptFile));
					OutputStream os = crypto.getCipherOutputStream(fOut,
							new Entity("abc"));
					os.write(b);
					os.close();
				} catch (Exception e) {
					Log.v("encrypt file", "FAIL");
		            e.printStackTrace();
				}

			}

	    return encryptFile;
	}
	/**
	 * Download version of testExternalStorage that returns report lines instead of only logging.
	 * It records the string returned by moveFileToExternalStorage, then the external encrypt and
	 * decrypt outcomes. When external storage is not flagged for use, it returns a single failure
	 * line.
	 */
	private static ArrayList<String> testExternalStorageDownload(Context context,File fi) throws Exception{

		ArrayList<String> results=new ArrayList<String>();
		ExternalStorageHelper.checkSecondaryStorage(context);
		storageHelper = ExternalStorageHelper.init(context);
		String useExternalStorageFlag = storageHelper.getUseExternalStorageFlag();
		if(useExternalStorageFlag != null && useExternalStorageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)){
			String i = ExternalStorageHelper.moveFileToExternalStorage(fi.getAbsolutePath(), context,true);
			results.add(i);
			try {
				exEncryptFile=encryptExDownload(context,BOOK_NAME);
				if(exEncryptFile.exists()){
					Log.v("haha", exEncryptFile.getAbsolutePath());
					results.add("exEncryptFile file: OK\n"+exEncryptFile.getAbsolutePath()+"\n");
				}else{
					results.add("exEncryptFile file: FAIL\n");
				}
				
				// A null exEncryptFile makes the exists() call above throw instead, so control
				// reaches the catch and no decrypt line is added.
				exDecryptFile= decrpyFileExDownload(context, exEncryptFile);
				if(exDecryptFile.exists()){
					Log.v("haha", exDecryptFile.getAbsolutePath());
					results.add("exDecryptFile file: OK\n"+exDecryptFile.getAbsolutePath());
				}else{
					results.add("exDecryptFile file: FAIL\n");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			Log.v("haha","NO EXTERNAL");
			results.add("testExternalStorage: FAIL\ncant detect external sdcard");
		}
	return results;
	
	
	}
	/**
	 * Same decrypt routine as decrpyFileEx, with the output placed in the folder chain of the
	 * downloaded PDF under the external path, named with the _decrpty suffix and BOOK_NAME_EXTRAN.
	 */
	private static File decrpyFileExDownload(Context context,File sourceFile){
	    File decryptedFile = null;
	    if(sourceFile.exists()){
		// Creates a new Crypto object with default implementations of a key chain
		// and crypto library.
		Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());

	    if (!crypto.isAvailable()) {
	        // don't attempt to decrypt
	        Log.v("ExpandableHeightGridView", "crypto NOT VALID");
	        return null;
	    }

	    // Reading an encrypted file.

	    FileInputStream fis = null;
	    OutputStream outStream = null;
	    try {
	     fis = new FileInputStream(sourceFile);       

	     // No directories are created here, so the FileOutputStream below only succeeds if this
	     // folder chain already exists under the external path.
	     decryptedFile = new File(storageHelper.getExternalStoragePath(),
	    			"2016-07-26/draft/9487/Interactive_pdf/9487_decrpty"+BOOK_NAME_EXTRAN);
	       outStream =
	           new BufferedOutputStream(
	               new FileOutputStream(decryptedFile));

	       InputStream is = crypto.getCipherInputStream(
	           fis,
	           new Entity("abc"));

	       byte[] buffer = new byte[1024];
	       int bytesRead;
	       while ((bytesRead = is.read(buffer)) != -1) {
	         outStream.write(buffer, 0, bytesRead);
	       }

	        is.close();
	        outStream.close();

	        } catch (KeyChainException e) {
	                Log.v("ExpandableHeightGridView", "KeyChainException");
	                    e.printStackTrace();
	                } catch (CryptoInitializationException e) {
	                    Log.v("ExpandableHeightGridView", "KeyChainException");
	                    e.printStackTrace();
	                } catch (FileNotFoundException e) {
	                	Log.v("ExpandableHeightGridView", "Fail To crypto the file");
	    	            e.printStackTrace();
	                } catch (Exception e) {
	                	Log.v("ExpandableHeightGridView", "Fail To crypto the file");
	    	            e.printStackTrace();
	    	            return null;
	                } finally {
	                	closeQuietly(fis);
	                	closeQuietly(outStream);
	                }
	    }
		return decryptedFile;
	}
	/**
	 * Encrypts the downloaded PDF found under the helper's external path into bookID + ".sc"
	 * beside it. Checking crypto availability first returns null before exOriginalFile is
	 * reassigned, so that field keeps its previous value.
	 */
	private static File encryptExDownload(Context context,String bookID){
		 Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());

		    if (!crypto.isAvailable()) {
		        // don't attempt to encrypt
		        Log.v("hehe", "NOT VALID");
		        return null;
		    }

		    File encryptFile = null;

		    // The folder chain matches the one encryptFileDownload uses under the app Downloads
		    // directory, rebuilt with File.separator under the external path.
		    exOriginalFile = new File(storageHelper.getExternalStoragePath(),
					"2016-07-26"+File.separator+"draft"+File.separator+BOOK_NAME+File.separator+"Interactive_pdf"+File.separator+BOOK_NAME+BOOK_NAME_EXTRAN);
		     encryptFile = new File(
		    		exOriginalFile.getParentFile(),
		            bookID + ".sc");
		    Log.v("haha", exOriginalFile.getAbsolutePath());
				if (exOriginalFile.exists()) {

					try {
						RandomAccessFile f = new RandomAccessFile(
								exOriginalFile.getAbsolutePath(), "r");
						byte[] b = new byte[(int) f.length()];
						f.read(b);
						f.close();
						if (!crypto.isAvailable()) {
							// don't attempt to encrypt
							return null;
						}
						OutputStream fOut = new BufferedOutputStream(
								new FileOutputStream(encryptFile));
						OutputStream os = crypto.getCipherOutputStream(fOut,
								new Entity("abc"));
						os.write(b);
						os.close();
					} catch (Exception e) {
						Log.v("encrypt file", "FAIL");
			            e.printStackTrace();
					}

				}
	

		    return encryptFile;
	}
	/**
	 * Copies the bundled sinchew.png asset into the app's external Downloads directory, the place
	 * where encryptFile looks for it. IOException is logged rather than thrown, so the test
	 * continues and then fails at the exists() checks.
	 */
	private static void copyAssets(final Context context) {
	    AssetManager assetManager = context.getAssets();
	    InputStream in = null;
	    OutputStream out = null;
	    final String filename = "sinchew.png";

	    try {
	        in = assetManager.open(filename);
	        File outFile = new File(context.getExternalFilesDir(
		            Environment.DIRECTORY_DOWNLOADS), filename);
	        // createNewFile only makes an empty file when none exists; the FileOutputStream then
	        // truncates any earlier copy.
	        outFile.createNewFile();
	        out = new FileOutputStream(outFile);
	        Log.v("haha", outFile.getAbsolutePath());
	        copyFile(in, out);

	    } catch (IOException e) {
	        Log.e("tag", "Failed to copy asset file: " + filename, e);
	    }
	    finally {
	        // Both streams are closed in the finally block even after a failure, and exceptions
	        // while closing are ignored.
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	                
	            }
	        }
	        if (out != null) {
	            try {
	                out.close();
	            } catch (IOException e) {
	                
	            }
	        }
	     
	    }


	}
	/**
	 * Copies in 1024-byte chunks until read() returns -1; closing both streams is left to the
	 * caller.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	        out.write(buffer, 0, read);
	    }
	}
	/**
	 * Closes c if it is non-null and ignores any IOException, so the callers' finally blocks
	 * cannot throw.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}
	/**
	 * Decrypts the encrypted download copy into the same folder chain under the app Downloads
	 * directory, with the _decrpy suffix and BOOK_NAME_EXTRAN. It returns null on a missing
	 * source, unavailable crypto or an unlisted exception.
	 */
	private static File decrpyFileDownload(Context context,File sourceFile){
	    File decryptedFile = null;
	    if(sourceFile.exists()){
		// Creates a new Crypto object with default implementations of a key chain
		// and crypto library.
		Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());

	    if (!crypto.isAvailable()) {
	        // don't attempt to decrypt
	        Log.v("ExpandableHeightGridView", "crypto NOT VALID");
	        return null;
	    }

	    // Reading an encrypted file.

	    FileInputStream fis = null;
	    OutputStream outStream = null;
	    try {
	     fis = new FileInputStream(sourceFile);       

	     decryptedFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
	    			"2016-07-26/draft/9487/Interactive_pdf/9487_decrpy"+BOOK_NAME_EXTRAN);
	       outStream =
	           new BufferedOutputStream(
	               new FileOutputStream(decryptedFile));

	       InputStream is = crypto.getCipherInputStream(
	           fis,
	           new Entity("abc"));

	       byte[] buffer = new byte[1024];
	       int bytesRead;
	       while ((bytesRead = is.read(buffer)) != -1) {
	         outStream.write(buffer, 0, bytesRead);
	       }

	        is.close();
	        outStream.close();

	        } catch (KeyChainException e) {
	                Log.v("ExpandableHeightGridView", "KeyChainException");
	                    e.printStackTrace();
	                } catch (CryptoInitializationException e) {
	                    Log.v("ExpandableHeightGridView", "KeyChainException");
	                    e.printStackTrace();
	                } catch (FileNotFoundException e) {
	                	Log.v("ExpandableHeightGridView", "Fail To crypto the file");
	    	            e.printStackTrace();
	                } catch (Exception e) {
	                	Log.v("ExpandableHeightGridView", "Fail To crypto the file");
	    	            e.printStackTrace();
	    	            return null;
	                } finally {
	                	closeQuietly(fis);
	                	closeQuietly(outStream);
	                }
	    }
		return decryptedFile;
	}
	/**
	 * Locates the downloaded PDF by joining the folder argument and the relative path passed to
	 * GET.doGET under the app Downloads directory, then encrypts it to bookID + ".sc" beside it.
	 * It sets originalFile even when the file is absent, so checkStorageDownloadFlow passes a
	 * non-null path to the external step either way.
	 */
	private static File encryptFileDownload(Context context,String bookID) throws Exception{
		 Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());

		    if (!crypto.isAvailable()) {
		        // don't attempt to encrypt
		        Log.v("hehe", "NOT VALID");
		        return null;
		    }

		    File encryptFile = null;

		    final File downloadDir = new File(context.getExternalFilesDir(
		            Environment.DIRECTORY_DOWNLOADS), "2016-07-26");
		    // Built with File.separator, giving
		    // <Downloads>/<folder>/draft/9487/Interactive_pdf/9487.PDF.
		    originalFile = new File(downloadDir, "draft" + File.separator + BOOK_NAME + File.separator +"Interactive_pdf"+ File.separator + BOOK_NAME + BOOK_NAME_EXTRAN);
		    encryptFile = new File(
		            originalFile.getParentFile(),
		            bookID + ".sc");
				if (originalFile.exists()) {

					try {
						RandomAccessFile f = new RandomAccessFile(
								originalFile.getAbsolutePath(), "r");
						byte[] b = new byte[(int) f.length()];
						f.read(b);
						f.close();
						if (!crypto.isAvailable()) {
							// don't attempt to encrypt
							return null;
						}
						OutputStream fOut = new BufferedOutputStream(
								new FileOutputStream(encryptFile));
						OutputStream os = crypto.getCipherOutputStream(fOut,
								new Entity("abc"));
						os.write(b);
						os.close();
					} catch (Exception e) {
						Log.v("encrypt file", "FAIL");
			            e.printStackTrace();
					}

				}
		

		    return encryptFile;
	}
	/**
	 * Built-in decrypt for the asset test: it writes sample_decrpy.png into the app's external
	 * Downloads directory, next to the copied asset.
	 */
	private static File decrpyFile(Context context,File sourceFile){
	    File decryptedFile = null;
	    if(sourceFile.exists()){
		// Creates a new Crypto object with default implementations of a key chain
		// and crypto library.
		Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());

	    if (!crypto.isAvailable()) {
	        // don't attempt to decrypt
	        Log.v("ExpandableHeightGridView", "crypto NOT VALID");
	        return null;
	    }

	    // Reading an encrypted file.

	    FileInputStream fis = null;
	    OutputStream outStream = null;
	    try {
	     fis = new FileInputStream(sourceFile);       

	     decryptedFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
	    			"sample_decrpy.png");
	       outStream =
	           new BufferedOutputStream(
	               new FileOutputStream(decryptedFile));

	       InputStream is = crypto.getCipherInputStream(
	           fis,
	           new Entity("abc"));

	       byte[] buffer = new byte[1024];
	       int bytesRead;
	       while ((bytesRead = is.read(buffer)) != -1) {
	         outStream.write(buffer, 0, bytesRead);
	       }

	        is.close();
	        outStream.close();

	        } catch (KeyChainException e) {
	                Log.v("ExpandableHeightGridView", "KeyChainException");
	                    e.printStackTrace();
	                } catch (CryptoInitializationException e) {
	                    Log.v("ExpandableHeightGridView", "KeyChainException");
	                    e.printStackTrace();
	                } catch (FileNotFoundException e) {
	                	Log.v("ExpandableHeightGridView", "Fail To crypto the file");
	    	            e.printStackTrace();
	                } catch (Exception e) {
	                	Log.v("ExpandableHeightGridView", "Fail To crypto the file");
	    	            e.printStackTrace();
	    	            return null;
	                } finally {
	                	closeQuietly(fis);
	                	closeQuietly(outStream);
	                }
	    }
		return decryptedFile;
	}
	/**
	 * Built-in encrypt for the asset test: it reads the sinchew.png copied by copyAssets and
	 * writes bookID + ".sc" beside it. checkStorage and getStorageResult pass "sample", giving
	 * sample.sc.
	 */
	private static File encryptFile(Context context,String bookID) throws Exception{
		 Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());

		    if (!crypto.isAvailable()) {
		        // don't attempt to encrypt
		        Log.v("hehe", "NOT VALID");
		        return null;
		    }

		    File encryptFile = null;

		    final File downloadDir = context.getExternalFilesDir(
		            Environment.DIRECTORY_DOWNLOADS);
		    // Sets the shared originalFile, which the external step moves and which
		    // deleteAllTestFile removes.
		    originalFile = new File(downloadDir, "sinchew" + ".png");
		    encryptFile = new File(
		            originalFile.getParentFile(),
		            bookID + ".sc");
				// A missing asset copy skips encryption but still returns the unwritten File, so
				// the caller's exists() check reports the failure.
				if (originalFile.exists()) {

					try {
						RandomAccessFile f = new RandomAccessFile(
								originalFile.getAbsolutePath(), "r");
						byte[] b = new byte[(int) f.length()];
						f.read(b);
						f.close();
						if (!crypto.isAvailable()) {
							// don't attempt to encrypt
							return null;
						}
						OutputStream fOut = new BufferedOutputStream(
								new FileOutputStream(encryptFile));
						OutputStream os = crypto.getCipherOutputStream(fOut,
								new Entity("abc"));
						os.write(b);
						os.close();
					} catch (Exception e) {
						Log.v("encrypt file", "FAIL");
			            e.printStackTrace();
					}

				}
		

		    return encryptFile;
	}
}
