/*
 * List screen for one of two folder sets kept in preferences, the included or the excluded
 * folders, chosen by an int argument. The menu opens a folder browser whose result adds a folder,
 * and each row's button removes one. Every change writes the whole set back to preferences and
 * refills the adapter from that set. It also wipes the cached media table together with its last
 * scan time.
 */
package roman10.media.converterv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashSet;

import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.ui.ToastManager;

import roman10.P;
import roman10.media.converterv2.database.MediaCacheContentProvider;
import roman10.media.converterv2.main.ActivityMain;

/**
 * the list to keep track of included/excluded folder lists
 */
public class FragmentFolderList extends ListFragment {
  public static final int FOLDER_LIST_TYPE_INCLUDE = 0;
  public static final int FOLDER_LIST_TYPE_EXCLUDE = 1;
  public static final String ARGUMENT_FOLDER_LIST_TYPE = "args_folder_list_type";
  private FolderAdapter folderAdapter;
  /**
   * Holds one of the FOLDER_LIST_TYPE_ constants, read from the arguments in onCreate.
   * onActivityResult and the remove buttons use it to pick which preference set to edit.
   */
  private int type;

  private void clearVideoCache() {
    // A null selection matches every row, so the whole media cache provider is emptied.
    getActivity().getContentResolver().delete(MediaCacheContentProvider.CONTENT_URI, null, null);
    P.setLastScanTimeMillis(getActivity(), 0L); //set last scan time to 0, since every information is gone
  }
  
  /**
   * Use this instead of the constructor, so the type survives fragment re-creation through the
   * arguments bundle.
   */
  public static Fragment createFragment(int type) {
      Fragment f = new FragmentFolderList();

      // Supply the folder list type as an argument.
      Bundle args = new Bundle();
      args.putInt(ARGUMENT_FOLDER_LIST_TYPE, type);
      f.setArguments(args);
      
      return f;
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 1 is the request code passed to the folder browser from the options menu.
    if (requestCode == 1) {
      if (resultCode == Activity.RESULT_OK) {
        String selectedFolder = data.getStringExtra("FOLDER_BROWSER_SELECTED_FOLDER");
        // Because this is a set, adding a folder that is already listed changes nothing, though
        // the cache is still cleared.
        HashSet<String> folders = new HashSet<String>();
        if (type == FOLDER_LIST_TYPE_INCLUDE) {
          folders.addAll(P.getIncludedFolders(getActivity()));
          folders.add(selectedFolder);
          P.setIncludedFolders(getActivity(), folders);
        } else if (type == FOLDER_LIST_TYPE_EXCLUDE) {
          folders.addAll(P.getExcludedFolders(getActivity()));
          folders.add(selectedFolder);
          P.setExcludedFolders(getActivity(), folders);
        }
        // The adapter is refilled from the set, so row order follows HashSet iteration, not
        // insertion.
        folderAdapter.clear();
        folderAdapter.addAll(folders);
        folderAdapter.notifyDataSetChanged();

        clearVideoCache();
      } else {
        ToastManager.getInstance().showShortToast(getActivity(), R.string.no_folder_selected);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      folderAdapter = new FolderAdapter(getActivity(), R.layout.folder_list_item);

      Bundle args = getArguments();
      // Missing arguments default to the included list.
      type = FOLDER_LIST_TYPE_INCLUDE;
      if (args != null) {
        type = args.getInt(ARGUMENT_FOLDER_LIST_TYPE, FOLDER_LIST_TYPE_INCLUDE);
      }

      if (type == FOLDER_LIST_TYPE_INCLUDE) {
        folderAdapter.addAll(P.getIncludedFolders(getActivity()));
      } else if (type == FOLDER_LIST_TYPE_EXCLUDE) {
        folderAdapter.addAll(P.getExcludedFolders(getActivity()));
      } else {
        // Any other type is treated as a programming error.
        Assertion.shouldNeverReachHere();
      }
      
      setListAdapter(folderAdapter);

      // this is to enable options menu from fragment
      setHasOptionsMenu(true);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // a section of ActivityMain's drawer: it brings its own toolbar, as the other sections do
    View view = inflater.inflate(R.layout.fragment_folder_list, container, false);
    ((ActivityMain) getActivity()).setUpActionBar((Toolbar) view.findViewById(R.id.toolbar),
        (type == FOLDER_LIST_TYPE_INCLUDE) ? R.string.drawer_item_included_folders : R.string.drawer_item_excluded_folders);
    return view;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_folder_list, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle presses on the action bar items
    switch (item.getItemId()) {
      case R.id.menu_new_folder: {
        // Request code 1 is matched in onActivityResult.
        ActivityFolderBrowser.startActivityForResult(this, 1);
        return true;
      }
        default:
        return super.onOptionsItemSelected(item);
    }
  }
  
  private class FolderAdapter extends ArrayAdapter<String> {
    private final LayoutInflater inflater;
    
    public FolderAdapter(Context context, int layoutId) {
      super(context, layoutId);
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Rows are recycled: the holder caches the text and button views on first inflate.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.folder_list_item, parent, false);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      
      holder.textView.setText(getItem(position));
      // The listener is set on every bind, since a recycled row may now show a different position.
      holder.button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Removal starts from the stored preference set, not the adapter contents, and writes
          // the result back.
          HashSet<String> folders = new HashSet<String>();
          if (type == FOLDER_LIST_TYPE_INCLUDE) {
            folders.addAll(P.getIncludedFolders(getActivity()));
            folders.remove(getItem(position));
            P.setIncludedFolders(getActivity(), folders);
          } else if (type == FOLDER_LIST_TYPE_EXCLUDE) {
            folders.addAll(P.getExcludedFolders(getActivity()));
            folders.remove(getItem(position));
            P.setExcludedFolders(getActivity(), folders);
          }
          folderAdapter.clear();
          folderAdapter.addAll(folders);
          folderAdapter.notifyDataSetChanged();
          
          clearVideoCache();
        }
      });
      return convertView;
    }
  }
  
  /**
   * Holds a row's folder path label and remove button, looked up once per inflated view.
   */
  private static class ViewHolder {
    final TextView textView;
    final ImageButton button;
    
    public ViewHolder(View convertView) {
      textView = (TextView) convertView.findViewById(R.id.folder_path);
      button = (ImageButton) convertView.findViewById(R.id.remove);
    }
  }
}
