/*
 * Tracks which book ids are currently being processed as a set of strings in a private
 * SharedPreferences file. The preferences object is fetched once and cached in a static field, so
 * every method shares the same instance. Ids are added, removed and tested one at a time, and
 * removeAllPDFProcessList empties the whole file.
 */
package com.cyvalor.mdn.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class ProcessingPDF {
    private static SharedPreferences processingPDFList = null;

    public static final String PROCESSING_PDF_SP_NAME = "processingPDFListXML";
    public static final String PROCESSING_PDF_LIST_NAME = "processingPDFSetList";



    /**
     * Lazily loads the preferences on first call; later calls reuse the cached object and ignore
     * the context passed in.
     */
    public static SharedPreferences initProcessingPDF(Context context){
        if(processingPDFList == null){
            processingPDFList = context.getSharedPreferences(PROCESSING_PDF_SP_NAME, Context.MODE_PRIVATE);
        }

        return processingPDFList;
    }


    public static void insertPDFUnderProcess(Context context,String bookID ){
        SharedPreferences tempSharedPreferences = initProcessingPDF(context);
        // A missing key yields a new empty HashSet, so the first insert starts a fresh set.
        Set<String> pdfProcessingSet = tempSharedPreferences.getStringSet(PROCESSING_PDF_LIST_NAME, new HashSet<String>());


        if(!pdfProcessingSet.contains(bookID)){

            // The key is removed and committed before the changed set is written back, so each
            // insert makes two synchronous commits; an id already present causes no write.
            tempSharedPreferences.edit().remove(PROCESSING_PDF_LIST_NAME).commit();
            pdfProcessingSet.add(bookID);
            tempSharedPreferences.edit().putStringSet(PROCESSING_PDF_LIST_NAME, pdfProcessingSet).commit();

        }

    }


    public static void removePDFUnderProcess(Context context,String bookID){
        SharedPreferences tempSharedPreferences = initProcessingPDF(context);
        Set<String> pdfProcessingSet = tempSharedPreferences.getStringSet(PROCESSING_PDF_LIST_NAME, new HashSet<String>());

        if (pdfProcessingSet.contains(bookID)){

            // Same remove-then-put sequence as insert; an id not in the set leaves the file
            // untouched.
            tempSharedPreferences.edit().remove(PROCESSING_PDF_LIST_NAME).commit();
            pdfProcessingSet.remove(bookID);
            tempSharedPreferences.edit().putStringSet(PROCESSING_PDF_LIST_NAME, pdfProcessingSet).commit();

        }
    }


    public static boolean isPdfUnderProcess(Context context,String bookID){
        SharedPreferences tempSharedPreferences = initProcessingPDF(context);

        Set<String> pdfProcessingSet = tempSharedPreferences.getStringSet(PROCESSING_PDF_LIST_NAME, new HashSet<String>());
        if(pdfProcessingSet.contains(bookID)){
            return true;
        }
        else{
            return false;
        }
    }

    public static void removeAllPDFProcessList(Context context){
        SharedPreferences tempSharedPreferences = initProcessingPDF(context);

        // clear() wipes every key in this preferences file, not only the set's key.
        tempSharedPreferences.edit().clear().commit();
    }
}
