/*
 * Tests that the catalogue parsed for one day links each level back to its parent, and that an
 * edition splits its downloadable lots into day lots and night lots. One helper finds an edition
 * by ID. Another reduces lots to their IDs, so membership can be checked with contains.
 */
package com.cyvalor.mdn.newspaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyvalor.mdn.downloadModule.DownloadRun;
import com.cyvalor.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The store's catalogue JSON parsed into the tree of catalogues, editions, sections and lots. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Linear search by edition ID. It throws AssertionError instead of returning null, so a
     * missing edition fails the test and names the ID.
     */
    private static EditionObject edition(CatogorySorter catalogue, String id) {
        for (EditionObject edition : catalogue.getEditionObject()) {
            if (edition.getEditionID().equals(id)) {
                return edition;
            }
        }
        throw new AssertionError("no edition " + id);
    }

    private static ArrayList<String> ids(ArrayList<Lots> lots) {
        ArrayList<String> ids = new ArrayList<>();
        for (Lots lot : lots) {
            ids.add(lot.getID());
        }
        return ids;
    }

    @Test
    public void aDaysCatalogueIsLinkedFromBooksUpToTheirCatalogue() throws Exception {
        String date = "2016-07-26";
        CatogorySorter catalogue = new DownloadRun("").catalogue(date);
        EditionObject daily = edition(catalogue, "10");
        // assertSame, not assertEquals: the parent links must point at the very objects held in
        // the catalogue tree, not copies.
        assertSame(catalogue.getMainCatologs().get(0), daily.getMainCatolog());
        Lots business = DownloadRun.book(catalogue, ReplacementServer.bookId(date, "2"));
        // Walks up three levels from the book (lot to category, category to section, section to
        // edition) and must land on edition "10".
        assertSame(daily, business.getLotsCategory().getSectionCatogory().getEditionParent());

        // an edition's lots to download are its day lots, or its night lots
        assertTrue(ids(daily.getAllDownloadLots(false)).contains(business.getID()));
        // Edition "10" has no night lots, so its night list is empty. Edition "30" has exactly one
        // night lot, marked night, and no day lots.
        assertTrue(daily.getAllDownloadLots(true).isEmpty());
        EditionObject evening = edition(catalogue, "30");
        assertEquals(1, evening.getAllDownloadLots(true).size());
        assertTrue(evening.getAllDownloadLots(true).get(0).getLotsCategory().isNight());
        assertTrue(evening.getAllDownloadLots(false).isEmpty());
    }
}
