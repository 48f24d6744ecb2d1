/*
 * Holds one Cursor or a list of them in public fields, with no logic.
 */
package com.dalvavel.app.find.model;

import android.database.Cursor;

import java.util.ArrayList;

public final class CursorBundle {

    public Cursor cursor;

    public ArrayList<Cursor> cursors;
}
