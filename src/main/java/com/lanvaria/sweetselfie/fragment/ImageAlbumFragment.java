/*
 * Album list screen: a vertical RecyclerView filled by AlbumAdapter. A tap on an album passes its
 * Long id to the host ImageSelectionActivity's showAlbumPhoto, and a separate button calls the
 * host's selectImage. Once the view exists, the first album is shown automatically unless the
 * launching intent has an "album_id" extra. Every call into the host checks instanceof first, so
 * the fragment does nothing under any other activity.
 */
package com.lanvaria.sweetselfie.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvaria.sweetselfie.AlbumAdapter;
import com.lanvaria.sweetselfie.ImageSelectionActivity;
import com.lanvaria.sweetselfie.util.OnItemSelectedListener;
import com.makeupstudio.umakeup.R;

public class ImageAlbumFragment extends Fragment {

    private AlbumAdapter adapter;
    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_album, container,
                false);

        mRecyclerView = view.findViewById(R.id.album_listView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new AlbumAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);

        // The click gives the album id of the tapped row together with its position; only the id
        // is forwarded.
        adapter.setOnItemClickListener(new OnItemSelectedListener<Long>() {
            @Override
            public void onItemClick(Long value, int position) {
                if (getActivity() instanceof ImageSelectionActivity)
                    ((ImageSelectionActivity) getActivity())
                            .showAlbumPhoto(value);
            }
        });

        view.findViewById(R.id.image_edit_picimage).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() instanceof ImageSelectionActivity)
                            ((ImageSelectionActivity) getActivity())
                                    .selectImage();
                    }
                });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaulting to the first album happens only when the launching intent names no album.
        if (!getActivity().getIntent().hasExtra("album_id")) {
            if (getActivity() instanceof ImageSelectionActivity) {
                ((ImageSelectionActivity) getActivity())
                        .showAlbumPhoto(adapter.getFirstAlbumId());
            }
        }
    }
}
