package com.syverex.BuonMercolediImmagini;

/**
 * Opens the detail view of the photo at an adapter position.
 */
public interface PhotoClickListener {
    void openDetail(int position);
}
