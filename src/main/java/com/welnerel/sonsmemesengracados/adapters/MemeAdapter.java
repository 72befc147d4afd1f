/*
 * MemeAdapter fills a list of sound memes, one row per item, each showing its category's image,
 * its title and buttons to download, play, share, favourite, rename and delete the sound. Each
 * bind reads the item's stored flags (favourite, download state, progress) and whether its local
 * file exists, and sets the buttons' icons and visibility from them. A download writes through the
 * S3 transfer utility into a temporary file, stores progress on the item, and calls
 * notifyDataSetChanged so the next bind redraws the row. One MediaPlayer is shared by all rows,
 * and the fields meme and categoria are overwritten on every bind and by some clicks.
 */
package com.welnerel.sonsmemesengracados.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ubiquesoftlib.utils.Directory;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.welnerel.sonsmemesengracados.R;
import com.welnerel.sonsmemesengracados.application.Constantes;
import com.welnerel.sonsmemesengracados.aws.AmazonS3Plugin;
import com.welnerel.sonsmemesengracados.dao.AudioMemeDao;
import com.welnerel.sonsmemesengracados.dao.CategoriaDao;
import com.welnerel.sonsmemesengracados.model.AudioMeme;
import com.welnerel.sonsmemesengracados.model.Categoria;
import com.welnerel.sonsmemesengracados.util.Files;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.List;

/**
 * List adapter whose rows are recycled through ViewHolder; all click handlers are set again on
 * every bind, so a recycled row always acts on its current position.
 */
public class MemeAdapter extends BaseAdapter {
    /**
     * Holds whichever item was bound or clicked last, since getView and the download and favourite
     * handlers all assign it.
     */
    AudioMeme meme;
    /**
     * Also overwritten on every bind.
     */
    Categoria categoria;
    private Activity mContext;
    private List<AudioMeme> mTracks;
    /**
     * Shared by every row: null means nothing is playing, and a non-null value is stopped and
     * released by the next play press on any row.
     */
    private MediaPlayer mediaPlayer;
    // The FileProvider of the manifest, which shares the downloaded sounds
    static final String AUTHORITY = "com.welnerel.sonsmemesengracados.fileprovider";

    public MemeAdapter(Activity context, List<AudioMeme> tracks, MediaPlayer mediaPlayer) {
        mContext = context;
        mTracks = tracks;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public int getCount() {
        return mTracks.size();
    }

    @Override
    public AudioMeme getItem(int position) {
        return mTracks.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder finalHolder;
        // The item for this position, read again on every bind, so changes to the list or to the
        // item's fields show on the next rebind.
        meme = getItem(position);
        // One query per bind, matching the category whose id equals the meme's category id; the
        // result gives the row image URL.
        categoria = new CategoriaDao().query(
                "id=?",
                new String[]{meme.getCategoria_id().toString()});

        // A new row is inflated and its views looked up only when no recycled view is passed in;
        // otherwise the holder stored in its tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.meme_row, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.track_image);
            holder.btnDelete = (ImageButton) convertView.findViewById(R.id.btn_delete);
            holder.btnShare = (ImageButton) convertView.findViewById(R.id.btn_share);
            holder.btnShareWhatsapp = (ImageButton) convertView.findViewById(R.id.btn_share_whatsapp);
            holder.btnFavorite = (ImageButton) convertView.findViewById(R.id.btn_favorite);
            holder.btnDownload = (ImageButton) convertView.findViewById(R.id.btn_download);
            holder.btnPlay = (ImageButton) convertView.findViewById(R.id.btn_play);
            holder.btnEdite = (ImageButton) convertView.findViewById(R.id.btn_edite);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.track_title);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            convertView.setTag(holder);
        }
        finalHolder = (ViewHolder) convertView.getTag();

        ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // The image loader is configured with memory and disk caching and exact scaling on every
        // bind, before the category image is requested.
        imageLoader.init(new ImageLoaderConfiguration.Builder(mContext)
                .defaultDisplayImageOptions(options)
                .build());

        imageLoader.displayImage(categoria.getImageUrl(), finalHolder.imageView);


        finalHolder.titleTextView.setText(meme.getTitle());

        // Local path of this item's sound; whether it exists decides which buttons show further
        // down.
        final File file = Constantes.file(mContext, meme);

        // Only items marked as locally renamed get the rename button.
        if (meme.isWhatsaapLocal()) {
            finalHolder.btnEdite.setVisibility(View.VISIBLE);
        } else {
            finalHolder.btnEdite.setVisibility(View.GONE);
        }


        finalHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permissions are requested before the download starts, and the download button is
                // hidden at once so it is not pressed twice while the transfer runs.
                Constantes.getPermissions(mContext);
                meme = getItem(position);
                downloadFileAws(meme);
                finalHolder.btnDownload.setVisibility(View.GONE);

                Toast.makeText(mContext, R.string.download_start, Toast.LENGTH_LONG).show();


            }
        });

        finalHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the local sound and resets the progress, so the check against 100
                // further down no longer forces the downloaded-state buttons.
                File file = Constantes.file(mContext, getItem(position));
                Directory.ExcluirFile(file);
                getItem(position).setProgressFile(0);
                finalHolder.btnDownload.setVisibility(View.VISIBLE);
                // With the progress back to 0, rebinding re-checks file.exists, which hides the
                // play, share and delete buttons again.
                notifyDataSetChanged();
            }
        });

        finalHolder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the local sound to any app that accepts audio, through a chooser titled
                // with the item's name.
                File file = Constantes.file(mContext, getItem(position));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("audio/*");
                // A content uri of the app's FileProvider, which the receiving app may read.
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, AUTHORITY, file));
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(Intent.createChooser(sendIntent, getItem(position).getName()));
            }
        });

        finalHolder.btnShareWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = Constantes.file(mContext, getItem(position));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("audio/*");
                // Same send as the share button, but limited to one target package.
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, AUTHORITY, file));
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(Intent.createChooser(sendIntent, getItem(position).getName()));
            }
        });

        // Opens the rename dialog for the item at this row's position.
        finalHolder.btnEdite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog(getItem(position));
            }
        });

        finalHolder.btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the favourite flag and saves the item through the DAO before the list
                // changes.
                meme = getItem(position);
                meme.setFavorito(!meme.isFavorito());
                new AudioMemeDao().insertOnUpdate(meme);

                // In the favourites category an unfavourited item leaves the list
                switch (meme.getCategoria_id()) {
                    case 28:
                        // Removes by equality with the clicked item; the rebind then drops the row
                        // from the list.
                        mTracks.remove(meme);
                        break;
                }
                notifyDataSetChanged();
            }
        });

        finalHolder.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constantes.getPermissions(mContext);
                File file = Constantes.file(mContext, getItem(position));
                // One button toggles playback: if any sound is playing (from this row or another)
                // it is stopped and released, otherwise this row's file is started.
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        finalHolder.btnPlay.setImageResource(R.drawable.play);
                    } else {
                        Uri uri = Uri.fromFile(file);
                        // MediaPlayer.create returns null when the file cannot be opened, so start
                        // throws, the catch block shows the unsupported-audio message, and
                        // mediaPlayer stays null.
                        mediaPlayer = MediaPlayer.create(mContext, uri);
                        mediaPlayer.start();
                        // When the sound ends, the player is released and cleared so the next
                        // press starts playback again instead of stopping.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                finalHolder.btnPlay.setImageResource(R.drawable.play);
                                mp.release();
                                mediaPlayer = null;
                            }
                        });
                        finalHolder.btnPlay.setImageResource(R.drawable.stop);
                    }
                } catch (Exception e) {
                    finalHolder.btnPlay.setImageResource(R.drawable.play);
                    Toast.makeText(mContext, R.string.audio_not_suport, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Favourite icon mirrors the stored flag, so a toggle shows after notifyDataSetChanged
        // rebinds the row.
        if (meme.isFavorito()) {
            finalHolder.btnFavorite.setImageResource(R.drawable.favorite_on);
        } else {
            finalHolder.btnFavorite.setImageResource(R.drawable.favorite_off);
        }

        // Downloaded sounds get play, share and delete; missing sounds get only the download
        // button.
        if (file.exists()) {
            finalHolder.btnDelete.setVisibility(View.VISIBLE);
            finalHolder.btnDownload.setVisibility(View.GONE);
            finalHolder.btnPlay.setVisibility(View.VISIBLE);
            finalHolder.btnShare.setVisibility(View.VISIBLE);
            finalHolder.btnShareWhatsapp.setVisibility(View.VISIBLE);
        } else {
            finalHolder.btnDownload.setVisibility(View.VISIBLE);
            finalHolder.btnPlay.setVisibility(View.GONE);
            finalHolder.btnDelete.setVisibility(View.GONE);
            finalHolder.btnShare.setVisibility(View.GONE);
            finalHolder.btnShareWhatsapp.setVisibility(View.GONE);
        }

        // Download state 1 shows the progress bar; any other value hides it.
        switch (meme.getDownload()) {
            case 1:
                finalHolder.progressBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                finalHolder.progressBar.setVisibility(View.GONE);
                break;
            default:
                finalHolder.progressBar.setVisibility(View.GONE);

        }


        finalHolder.progressBar.setProgress(meme.getProgressFile());

        // A full progress value forces the downloaded-state buttons even before the file check
        // above sees the file, for example right after the last progress callback of a transfer.
        if (meme.getProgressFile() == 100) {
            finalHolder.progressBar.setVisibility(View.GONE);
            finalHolder.btnDelete.setVisibility(View.VISIBLE);
            finalHolder.btnDownload.setVisibility(View.GONE);
            finalHolder.btnPlay.setVisibility(View.VISIBLE);
            finalHolder.btnShare.setVisibility(View.VISIBLE);
            finalHolder.btnShareWhatsapp.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    /**
     * Asks for a new title and saves it on the stored record; an empty entry or Cancel changes
     * nothing.
     */
    private void dialog(final AudioMeme meme) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Renomear aquivo de áudio.");
        builder.setCancelable(true);

        final EditText editText = new EditText(mContext);
        builder.setView(editText);

        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (editText.getText().length() > 0) {

                            // Finds the stored record whose name or title equals this item's name;
                            // with no match the list item itself is saved.
                            AudioMeme a = new AudioMemeDao().query("name=? OR title=?",
                                    new String[]{meme.getName(), meme.getName()});
                            if (a == null) {
                                a = meme;
                            }

                            // The title is set on the list item as well as on the saved record, so
                            // the row shows the new title on the rebind without reloading the
                            // list.
                            meme.setTitle(editText.getText().toString());
                            a.setTitle(editText.getText().toString());
                            // Marking the item as local keeps the rename button visible on later
                            // binds.
                            a.setWhatsaapLocal(true);
                            new AudioMemeDao().insertOnUpdate(a);
                            notifyDataSetChanged();
                        }
                    }
                });

        builder.setNegativeButton(
                "Cancelar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    /**
     * Starts a download of the item's sound, keyed by its name, into a temporary file and tracks
     * it through a transfer listener; download state 1 marks it as running, and completion, cancel
     * or error set it back to 0.
     */
    private void downloadFileAws(final AudioMeme audioMeme) {

        try {
            audioMeme.setDownload(1);

            Log.i("Progress name", audioMeme.getName());

            // The static bucket is assigned before the plugin is created and the download is
            // requested.
            AmazonS3Plugin.bucket = "masterappa/audiomeme/audio";

            // The download goes to a file in the temporary folder; only a completed transfer moves
            // it into the audio folder.
            final File fileDestino = new File(Constantes.diretorio(mContext, "audio/temp"), audioMeme.getName());
            fileDestino.createNewFile();

            Log.i("Progress ", "iniciando...");


            final AmazonS3Plugin amazonS3Plugin = new AmazonS3Plugin(mContext);
            // With no observer returned, no transfer runs and the empty temporary file is deleted.
            final TransferObserver transferObserver = amazonS3Plugin.downloadFile(audioMeme.getName(), fileDestino);

            if (transferObserver != null) {

                transferObserver.setTransferListener(new TransferListener() {

                    @Override
                    public void onStateChanged(int id, TransferState state) {

                        Log.i("Progress name", state.name());
                        Log.i("Progress id", Integer.toString(id));
                        if (TransferState.COMPLETED == state) {
                            // The finished file is moved from the temporary folder to the audio
                            // folder under the same name, and the state returns to 0 so the
                            // progress bar hides.
                            final File fileDestinoConcluido = new File(Constantes.diretorio(mContext, "audio"), audioMeme.getName());
                            Files.move(fileDestino, fileDestinoConcluido);
                            audioMeme.setDownload(0);
                        } else {
                            // Other states only log; the row changes come from progress and error
                            // callbacks.
                            transferObserver.getState();

                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        // A download state of 2 means the user asked to cancel
                        if (audioMeme.getDownload() == 2) {
                            audioMeme.setDownload(0);
                            audioMeme.setProgressFile(0);
                            amazonS3Plugin.tx.cancel(id);
                            Log.i("Progress cancelado", fileDestino.getAbsolutePath());
                            Log.i("Progress cancelado", Boolean.toString(fileDestino.exists()));
                            Log.i("Progress cancelado", "cancelado com sucesso");
                            fileDestino.delete();
                        }

                        // Percentage computed in double then truncated, e.g. 512000 of 2048000
                        // bytes gives 51200000 / 2048000 = 25.
                        Integer progress = (int) ((bytesCurrent * 100D) / bytesTotal);
                        audioMeme.setProgressFile(progress);
                        // Each progress callback rebinds the list so the bar and, at 100, the
                        // buttons update.
                        notifyDataSetChanged();
                        Log.i("Progress Transfer", Long.toString(bytesCurrent));
                        Log.i("Progress  - State", Long.toString(bytesTotal));
                        Log.i("Progress ", Integer.toString(progress));

                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        // A failed transfer leaves no file, and the row shows the download button.
                        audioMeme.setDownload(0);
                        audioMeme.setProgressFile(0);
                        fileDestino.delete();
                        notifyDataSetChanged();
                    }
                });

                Log.i("AmazonS3Plugin: ", "criado com sucesso");

            } else {
                Log.i("AmazonS3Plugin: ", "não criado");
                fileDestino.delete();
            }
        } catch (Exception e) {
            // String.valueOf keeps the log call from failing when the exception has no message.
            Log.e("error: ", String.valueOf(e.getMessage()));
            // Nothing is downloading: the next bind shows the download button again.
            audioMeme.setDownload(0);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        ImageView imageView;
        ImageButton btnDownload;
        ImageButton btnDelete;
        ImageButton btnShare;
        ImageButton btnShareWhatsapp;
        ImageButton btnFavorite;
        ImageButton btnPlay;
        ImageButton btnEdite;
        TextView titleTextView;
        ProgressBar progressBar;

    }

}
