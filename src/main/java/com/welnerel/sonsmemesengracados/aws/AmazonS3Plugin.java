package com.welnerel.sonsmemesengracados.aws;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GetObjectRequest;

import java.io.File;

/**
 * Baixa os áudios do S3. O endpoint é a propriedade de sistema "s3" (por padrão, o servidor
 * stand-in de stubs/ nesta máquina), com acesso por caminho: o bucket vira parte do caminho.
 */
public class AmazonS3Plugin {

    public static String bucket;
    public TransferUtility tx;
    private AmazonS3Client s3;

    public AmazonS3Plugin(Context context) {
        s3 = new AmazonS3Client(new AnonymousAWSCredentials());
        s3.setEndpoint(System.getProperty("s3", "http://127.0.0.1:8089"));
        s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        tx = TransferUtility.builder().s3Client(s3).context(context.getApplicationContext()).build();
    }

    public TransferObserver downloadFile(String key, File file) {
        return tx.download(bucket, key, file);
    }

    /**
     * Baixa o arquivo de uma vez; true quando ele chegou.
     */
    public boolean AllFile(String key, File file) {
        try {
            return s3.getObject(new GetObjectRequest(bucket, key), file) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
