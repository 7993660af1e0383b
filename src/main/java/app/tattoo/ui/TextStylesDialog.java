/*
 * Full-screen, transparent-background dialog that switches between a default styles section and a
 * custom styles section. onCreate builds every view. The first tap on the custom button scans a
 * textstyles folder on external storage and adds a preset tile to a two-column grid for each saved
 * style directory that qualifies; if the grid is then empty, a warning replaces both sections.
 * Each tile shows the style's thumb image and gets load and delete handlers built from this dialog
 * and that directory. TextStylesListener declares no methods and is only kept in a field.
 */
package app.tattoo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import androidx.core.content.ContextCompat;

import app.editor.options.GradientStripDrawable;
import app.editor.options.PresetItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jalteno.tattoomaker.fonttattoodesign.R;

public class TextStylesDialog extends AlertDialog{

	public interface TextStylesListener{
		
	}
	

	public TextStylesListener listener;	
	public View rootView;
	public GridLayout customStylesGrid;
	public FrameLayout.LayoutParams itemParams;
	public Button loadCustomButton;
	public Button loadDefaultButton;
	public View defaultStylesHolder;
	public View customStylesHolder;
	/**
	 * Guards the scan so that later taps on the custom button do not add duplicate tiles.
	 */
	public boolean customLoaded = false;
	public View warningView;
	
	
	public TextStylesDialog(final Context context, TextStylesListener listener) {		
		super(context);		
		this.listener = listener; 		
		
	}
	
	
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		
		super.onCreate(savedInstanceState);		
		
		// Done after super.onCreate so that the window sizing and flags apply to the window the
		// dialog created.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		
		LayoutInflater inflater = LayoutInflater.from(getContext());		
		rootView = inflater.inflate(R.layout.tattoo_text_styles_browser, null); 				
		setContentView(rootView);

		GridLayout insertLayoutDefault = (GridLayout) rootView.findViewById(R.id.insertDefaultStyles);
		customStylesGrid = (GridLayout) rootView.findViewById(R.id.insertCustomStyles);						
		defaultStylesHolder = rootView.findViewById(R.id.default_styles_holder);
		customStylesHolder = rootView.findViewById(R.id.custom_styles_holder);		
		warningView = rootView.findViewById(R.id.text_styles_warning);
		
		
		rootView.findViewById(R.id.styles_ok).setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(View v) {
				
				dismiss();
			}
		});
		
		// One LayoutParams instance with 5dp margins on each side is shared by every custom tile
		// added to the grid.
		itemParams = 
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		itemParams.bottomMargin = GraphicsUtils.dpToPxInt(5);
		itemParams.topMargin = GraphicsUtils.dpToPxInt(5);
		itemParams.rightMargin = GraphicsUtils.dpToPxInt(5);
		itemParams.leftMargin = GraphicsUtils.dpToPxInt(5);
		
		loadCustomButton = (Button) rootView.findViewById(R.id.styles_load_custom);
		loadDefaultButton = (Button) rootView.findViewById(R.id.styles_load_default);
		
		
		
		loadCustomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDefaultButton.setSelected(false);
				loadCustomButton.setSelected(true);				
				
				warningView.setVisibility(View.GONE);
				defaultStylesHolder.setVisibility(View.GONE);
				customStylesHolder.setVisibility(View.VISIBLE);
				
				if(!customLoaded){
					// Resolves to <external storage root>/Quotes/textstyles.
					String path = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Quotes/textstyles";
					File projDir = new File(path);
					List<File> sortedProjDirs = new ArrayList<File>();
												
					// load saved styles in the screen
					File[] listOfFiles = projDir.listFiles();
					// listFiles returns null when the folder is missing or cannot be read, and the
					// list then stays empty.
					if(listOfFiles != null){
						// File sorts by its path name, so the entries end up in name order.
						Arrays.sort(listOfFiles);
						for(File file : listOfFiles){						
							if(file.isDirectory()){
								sortedProjDirs.add(file);
							}
						}
					}
					
					// Walks the list backwards, so directories whose names sort last are shown
					// first, e.g. a, b, c are added as c, b, a.
					for(int i = sortedProjDirs.size() - 1; i >= 0; i--){
						File file = sortedProjDirs.get(i);
						
						if(!file.isDirectory()){							
							continue;
						}
					
						// A directory is skipped if it holds a marker file named deleted or has no
						// data.qc file.
						if(new File(file, "deleted").exists()){
							continue;						   
						}
						
						if(!new File(file, "data.qc").exists()){
							continue;
						}
						
						PresetItemView item = 
								new PresetItemView(getContext(), GraphicsUtils.dpToPxInt(100), GraphicsUtils.dpToPxInt(40), GraphicsUtils.dpToPxInt(6), false);
						
						item.backgroundView.setBackgroundDrawable(new GradientStripDrawable(item));
						FrameLayout imageHolder = (FrameLayout) item.findViewById(R.id.preset_image_holder);
						imageHolder.setForeground(null);
						item.findViewById(R.id.preset_highlight_holder).setBackgroundDrawable(ContextCompat.getDrawable(item.getContext(), R.drawable.preset_bg_inshadow1));
						customStylesGrid.setColumnCount(2);
						customStylesGrid.setRowCount(5);
						customStylesGrid.addView(item, itemParams);												
						// decodeFile returns null when the thumb file is missing or cannot be
						// decoded.
						item.setImage(BitmapFactory.decodeFile(new File(file, "thumb").getAbsolutePath()), new LoadProjectClickListener(TextStylesDialog.this, file));						
						item.setDeleteAction(new PresetDeleteRunnable(TextStylesDialog.this, file, item));											
					}
				}
				// Set even when no tile was added, so a later tap shows the empty state again
				// without rescanning.
				customLoaded = true;
				
				// Checks the grid rather than the scan result, so this also holds on later taps
				// after tiles have been deleted.
				if(customStylesGrid.getChildCount() < 1){
					customStylesHolder.setVisibility(View.GONE);
					defaultStylesHolder.setVisibility(View.GONE);
					warningView.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		loadDefaultButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
	
			}
		});

		
	}
	

	
}
