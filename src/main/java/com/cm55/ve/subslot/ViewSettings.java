/*
 * Persisted view layout: whether the reference table is visible, the split pane sizes, the column
 * states of the two tables, the reference margins, and the files to restore on the next start.
 * Margins are stored as set but read back clamped to 0 to 30, so a saved 45 reads as 30 and -2 as
 * 0. Column getters return null when nothing has been saved yet.
 */
package com.cm55.ve.subslot;

import com.cm55.fx.TableView.ColumnState;
import com.cm55.ve.cache.ColumnSettings;
import com.cm55.ve.cache.FileLocation;
import com.cm55.ve.cache.Serialized;
import com.cm55.ve.cache.Serializer;
import com.cm55.ve.cache.TimedFile;
import com.google.inject.Singleton;

/**
 * ビューの設定内容
 */
@Serialized(version=-5593235207755107241L)
public class ViewSettings {

	/** 字幕リストテーブルが表示されているか否か */
	public boolean refListTableVisible = false;
	
	public double[] mainPartSizes;
	public double[] leftPartSizes;
	public double[] centerPartSizes;

	private ColumnSettings subRefListTableColumnSetting;
	private ColumnSettings subEditListTableColumnSetting;
	/**
	 * Both margins default to 5 seconds before and after the current time.
	 */
	private int subRefPreceeding = 5, subRefSucceeding = 5;

	
	public void setRefPreceding(int value) {
		subRefPreceeding = value;
	}
	
	public void setRefSucceeding(int value) {
		subRefSucceeding = value;
	}
	
	public int getRefPreceding() {
		return clampRange(subRefPreceeding);
	}
	
	public int getRefSucceeding() {
		return clampRange(subRefSucceeding);
	}
	
	private int clampRange(int value) {
		value = Math.max(0, value);
		value = Math.min(value, 30);
		return value;
	}
	
	public void setRefListColumns(ColumnState[] columnStates) {
		// Column states are converted to ColumnSettings before storing; the getters convert them
		// back.
		subRefListTableColumnSetting = ColumnSettings.fromTableStates(columnStates);
	}
	
	public void setEditListColumns(ColumnState[] columnStates) {
		subEditListTableColumnSetting = ColumnSettings.fromTableStates(columnStates);
	}
	
	public ColumnState[] getRefListColumns() {
		if (subRefListTableColumnSetting == null) return null;
		return subRefListTableColumnSetting.toTableStates();
	}
	
	public ColumnState[] getEditListColumns() {
		if (subEditListTableColumnSetting == null) return null;
		return subEditListTableColumnSetting.toTableStates();
	}

	/** 復元用情報 */
	@Serialized
	public static class RecoverState {
		
		public FileLocation subRefFile = new FileLocation();
		public FileLocation subEditFile = new FileLocation();
		public TimedFile movieState = new TimedFile();
		
		/**
		 * The edit file and the movie are both required, while the reference file is optional.
		 */
		public boolean isRecoverable() {
			if (subEditFile.getFile() == null) return false;
			if (movieState.getFile() == null) return false;
			return true;
		}
		
	}
	public RecoverState recoverState = new RecoverState();
	
	@Singleton
	public static class ViewSettingsFactory extends Serializer<ViewSettings> {
		public ViewSettingsFactory() {
			super(ViewSettings.class);
		}
	}
}
