/*
 * A file picker that runs as an Activity. onCreate wires up the list and opens the start
 * directory. Each tap either moves to another directory through showDir or returns the chosen file
 * to the caller. currentDir and entries are shared between showDir and the click listener. entries
 * must stay in the same order as the names passed to the adapter, because a tapped row is looked
 * up by its position.
 */
package com.velvato.usr.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.usr.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 选择本地文件的对话框式 Activity（需在清单中声明，用对话框主题）。
 * Intent 的 "explorer_title" 为标题，data 为起始目录（file:// Uri，缺省为外部存储根目录）。
 * 点目录进入，点“上一级”返回上层，点文件时以 RESULT_OK 结束并在 "path" 中返回文件的绝对路径；
 * 按返回键为 RESULT_CANCELED。
 */
public class ExDialog extends Activity {

	public static final String EXTRA_TITLE = "explorer_title";
	public static final String EXTRA_PATH = "path";

	private TextView tvPath;
	private ListView lvFiles;
	private File currentDir;
	/** 与列表各行对应的文件，null 表示“上一级” */
	private List<File> entries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ex_dialog);

		TextView tvTitle = (TextView) findViewById(R.id.ex_dialog_title);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		tvTitle.setText(title != null ? title : getString(R.string.ex_dialog_title));
		tvPath = (TextView) findViewById(R.id.ex_dialog_path);
		lvFiles = (ListView) findViewById(R.id.ex_dialog_list);
		lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes entries directly because showDir builds entries and names in
				// step.
				File file = entries.get(position);
				if (file == null) {
					// The parent row is added only when a parent exists, and showDir ignores null
					// in any case.
					showDir(currentDir.getParentFile());
				} else if (file.isDirectory()) {
					showDir(file);
				} else {
					Intent data = new Intent();
					data.putExtra(EXTRA_PATH, file.getAbsolutePath());
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});

		showDir(startDir());
	}

	private File startDir() {
		Uri uri = getIntent().getData();
		// Only a path that is an existing directory is used. Any other data falls back to external
		// storage, and then to the root.
		if (uri != null && uri.getPath() != null) {
			File dir = new File(uri.getPath());
			if (dir.isDirectory()) {
				return dir;
			}
		}
		File external = Environment.getExternalStorageDirectory();
		if (external != null && external.isDirectory()) {
			return external;
		}
		return new File("/");
	}

	private void showDir(File dir) {
		if (dir == null) {
			return;
		}
		currentDir = dir;
		tvPath.setText(dir.getAbsolutePath());

		entries.clear();
		List<String> names = new ArrayList<String>();
		// The root directory has no parent, so it gets no up row.
		if (dir.getParentFile() != null) {
			entries.add(null);
			names.add(getString(R.string.ex_dialog_parent));
		}
		// listFiles returns null for an unreadable directory, which leaves only the parent row.
		File[] files = dir.listFiles();
		if (files != null) {
			// 目录在前，文件在后，各自按名称排序
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// For example, "b", "A.txt" and "a" sort as the directories "a" and "b", then
					// the file "A.txt".
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File f : files) {
				// Hidden entries are filtered out after sorting and never appear in either list.
				if (f.isHidden()) {
					continue;
				}
				entries.add(f);
				// Directories are shown with a trailing "/" to set them apart from files.
				names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
		lvFiles.setAdapter(new ArrayAdapter<String>(this, R.layout.ex_dialog_row, names));
	}
}
