package com.talvaria.android.wunelliutilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.CRCUtil;
import net.lingala.zip4j.util.Zip4jConstants;

public class CompressEncryptUtils
{
    /**
     * Compress the string into a GZIP byte[]
     *
     * @param toCompress
     * String to compress
     * @return
     * Compressed bytes, or null on failure
     */
    public static byte[] createCompressedByteArray(Context c, String toCompress)
    {
        byte[] compressed = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream(toCompress.length());

        try
        {
            GZIPOutputStream zos = new GZIPOutputStream(baos);
            zos.write(toCompress.getBytes());
            zos.close();
            compressed = baos.toByteArray();
            baos.close();
        }
        catch (IOException e)
        {
            ExternalLogger.ex(c, "GZIP compression failure.", e);
        }

        return compressed;
    }

    /**
     * GZIP compress a file
     * @param c
     * Context
     * @param toCompress
     * File you want to compress
     * @param gzipOutputFile
     * File you want to receive the compressed file
     * @return
     * Boolean, did it or didn't it?
     */
    public static boolean compressFile(Context c, File toCompress, File gzipOutputFile)
    {
        byte[] buffer = new byte[1024];

        try
        {
            GZIPOutputStream gzos =  new GZIPOutputStream(new FileOutputStream(gzipOutputFile));
            FileInputStream in = new FileInputStream(toCompress);

            int len;

            while ((len = in.read(buffer)) > 0)
            {
                gzos.write(buffer, 0, len);
            }

            in.close();

            gzos.finish();
            gzos.close();

            return true;
        }
        catch (IOException e)
        {
            ExternalLogger.ex(c, "I/O File exception", e);
            return false;
        }
    }

    /**
     * Compresses files into an archive file
     *
     * @param c
     * Context
     * @param fileList
     * Files to add to the archive
     * @param outputFile
     * Archive file to create
     * @param password
     * Password for AES encryption, or null for none
     * @return
     * True on success, false on failure
     */
    public static boolean archiveFiles(Context c, ArrayList<File> fileList, File outputFile, String password)
    {
        try
        {
            //Create and setup our ZipFile
            ZipFile zipFile = new ZipFile(outputFile);

            //Setup the zip parameters
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); //Normal
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); //Deflate

            //Set the password if we have one
            if (password != null)
            {
                parameters.setPassword(password);
                parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256); //256 bit
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES); //AES
            }

            zipFile.createZipFile(fileList, parameters);

            return true;
        }
        catch (ZipException e)
        {
            ExternalLogger.ex(c, "Zipping error", e);
            return false;
        }
    }

    public static boolean archiveFilesAndDirectories(Context c, ArrayList<File> fileList, ArrayList<File> directories, File outputFile, String password, boolean addAsLatestLog)
    {
        try
        {
            //Setup the zip parameters
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); //Normal
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); //Deflate

            //Set the password if we have one
            if (password != null)
            {
                parameters.setPassword(password);
                parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256); //256 bit
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES); //AES
            }

            //Output stream
            CheckedOutputStream cpk = new CheckedOutputStream(new FileOutputStream(outputFile), new CRC32());
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(cpk));

            //Set time limit
            long timeLimit = -1;

            if (addAsLatestLog)
            {
                timeLimit = ExternalLogger.getExternalLogFileTimelimit(c);
            }

            for (File f : fileList)
            {
                addFileToZip(c, f, f.getParentFile(), zos, parameters, timeLimit);
            }

            for (File f : directories)
            {
                addDirectoryToZip(c, f, f, zos, parameters, timeLimit);
            }

            zos.finish();
            zos.close();

            //Log CRC
            ExternalLogger.d(c, "Zipped "+outputFile.getAbsolutePath()+" checksum "+(Long.toHexString(cpk.getChecksum().getValue())).toUpperCase());

            return true;
        }
        catch (Exception e)
        {
            ExternalLogger.ex(c, "Zipping error", e);
            return false;
        }
    }

    /**
     * Add a File to the Zip
     *
     * @param c
     * Context
     * @param f
     * File to add to the Zip
     * @param rootFolder
     * Root folder
     * @param zos
     * Zip output stream
     * @param zp
     * Zipparamaters
     * @param limitToAfterTimestamp
     * If the File's lastmodified() is LESS than this param then it will not get added.
     * Set to -1 to force get all files
     * @throws Exception
     */
    private static void addFileToZip(Context c, File f, File rootFolder, ZipOutputStream zos, ZipParameters zp, long limitToAfterTimestamp) throws Exception
    {
        //Should we skip it?
        if (limitToAfterTimestamp != -1 && f.lastModified() < limitToAfterTimestamp)
        {
            return;
        }

        //ZIP Stream
        final int BUFFER = 2048;

        //Read it
        byte data[] = new byte[BUFFER];
        FileInputStream fis = new FileInputStream(f);
        ExternalLogger.d(c, "Compressing "+f.getAbsolutePath());

        //CRC Check
        int crcProp = (int)CRCUtil.computeFileCRC(f.getAbsolutePath());
        zp.setSourceFileCRC(crcProp);

        //Fix File Path
        String zipName = f.getAbsolutePath().replace(rootFolder.getAbsolutePath(), "");

        //Remove slash
        if (zipName.startsWith("/"))
        {
            zipName = zipName.replaceFirst("/", "");
        }

        zp.setDefaultFolderPath(rootFolder.getAbsolutePath());
        zp.setFileNameInZip(zipName);

        //Add to zip
        zos.putNextEntry(f, zp);

        //Copy the file contents into the entry
        BufferedInputStream source = new BufferedInputStream(fis, BUFFER);

        int count = 0;

        while ((count = source.read(data, 0, BUFFER)) != -1)
        {
            zos.write(data, 0, count);
        }

        source.close();

        zos.closeEntry();
    }

    /**
     * Add a Directory to the Zip
     *
     * @param c
     * Context
     * @param rootFolder
     * Root Folder
     * @param f
     * Folder to add to the Zip
     * @param zos
     * Zip Output Stream
     * @param zp
     * ZipParameters
     * @param limitToAfterTimestamp
     * If the File's lastmodified() is LESS than this param then it will not get added.
     * Set to -1 to force get all files
     * @throws Exception
     */
    private static void addDirectoryToZip(Context c, File rootFolder, File f, ZipOutputStream zos, ZipParameters zp, long limitToAfterTimestamp) throws Exception
    {
        //Add each subfile
        File[] dirFiles = f.listFiles();

        if (dirFiles == null)
        {
            return;
        }

        for (File file : dirFiles)
        {
            if (file.isDirectory())
            {
                addDirectoryToZip(c, rootFolder, file, zos, zp, limitToAfterTimestamp);
            }
            else
            {
                addFileToZip(c, file, rootFolder, zos, zp, limitToAfterTimestamp);
            }
        }
    }

    /**
     * AES Encryption for byte[].
     *
     * @param c
     * Context
     * @param mySecretKey
     * SecretKey
     * @param clear
     * Inputted byte[]
     * @return
     * Encrypted byte[]
     */
    @SuppressLint("TrulyRandom")
    public static byte[] encrypt(Context c, SecretKey mySecretKey, byte[] clear)
    {
        byte[] encrypted = null;

        try
        {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, mySecretKey);
            encrypted = cipher.doFinal(clear);
        }
        catch (NoSuchAlgorithmException e)
        {
            ExternalLogger.ex(c, "Encryption error - No Such Algorithm", e);
        }
        catch (NoSuchPaddingException e)
        {
            ExternalLogger.ex(c, "Encryption error - Padding", e);
        }
        catch (InvalidKeyException e)
        {
            ExternalLogger.ex(c, "Encryption error - Invalid Key Exception", e);
        }
        catch (IllegalBlockSizeException e)
        {
            ExternalLogger.ex(c, "Encryption error - Illegal Block Size", e);
        }
        catch (BadPaddingException e)
        {
            ExternalLogger.ex(c, "Encryption error - Bad Padding Exception", e);
        }

        return encrypted;
    }

    /**
     * AES Decryption
     *
     * @param c
     * Context
     * @param thekey
     * SecretKey
     * @param encrypted
     * Inputted byte[]
     * @return
     * Decrypted Byte[]
     */
    public static byte[] decrypt(Context c, SecretKey thekey, byte[] encrypted)
    {
        byte[] decrypted = null;

        if (thekey != null)
        {
            try
            {
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, thekey);
                decrypted = cipher.doFinal(encrypted);
            }
            catch (NoSuchAlgorithmException e)
            {
                ExternalLogger.ex(c, "Decryption error - No Such Algorithm", e);
            }
            catch (NoSuchPaddingException e)
            {
                ExternalLogger.ex(c, "Decryption error - NoSuchPaddingException", e);
            }
            catch (InvalidKeyException e)
            {
                ExternalLogger.ex(c, "Decryption error - InvalidKeyException", e);
            }
            catch (IllegalBlockSizeException e)
            {
                ExternalLogger.ex(c, "Decryption error - IllegalBlockSizeException", e);
            }
            catch (BadPaddingException e)
            {
                ExternalLogger.ex(c, "Decryption error -BadPaddingException", e);
            }
        }

        return decrypted;
    }

    /**
     * Use a static key.
     *
     * @param mykey
     * inputted key as byte[]
     * @return
     * Secret Key
     */
    public static SecretKey useStaticKey(byte mykey[])
    {
        SecretKey thekey = null;

        // get the raw binary key..
        byte[] binkey = mykey;

        // Truncate or pad the key to the desired length.
        binkey = Arrays.copyOf(binkey, 32); // use only first 32 bytes

        SecretKeySpec sks = new SecretKeySpec(binkey, "AES");

        if (sks != null)
        {
            thekey = sks;
        }

        return thekey;
    }

    /**
     * Read an internal file
     *
     * @param c
     * The activity context.
     * @param file
     * The file to read.
     * @return
     * The file contents as a String.
     */
    public static String readFile(Context c, String file)
    {
        String results = "";

        try
        {
            FileInputStream ip = c.openFileInput(file);
            InputStreamReader inputStreamReader = new InputStreamReader(ip);
            BufferedReader br = new BufferedReader(inputStreamReader);
            String line = "";
            StringBuilder text = new StringBuilder();

            while ((line = br.readLine()) != null)
            {
                text.append(line);
                text.append('\n');
            }

            results = text.toString();
        }
        catch (FileNotFoundException e)
        {
            ExternalLogger.ex(c, "Read File error - " + file, e);
        }
        catch (IOException e)
        {
            ExternalLogger.ex(c, "IO File error - " + file, e);
        }

        return results;
    }

    /**
     * Write out to an internal file
     *
     * @param c
     * The activity context.
     * @param file
     * The file you would like to save to.
     * @param data
     * The byte[] you would like to write.
     */
    public static void writeFile(Context c, String file, byte[] data)
    {
        FileOutputStream fos;

        try
        {
            fos = c.openFileOutput(file, Context.MODE_PRIVATE);
            fos.write(data);
            fos.close();
        }
        catch (IOException e)
        {
            ExternalLogger.ex(c, "IO Write File error - " + file, e);
        }
    }

    /**
     * Get the size of a local file.
     *
     * @param fullPath
     * The full path to the file.
     */
    public static long getFileSize(String fullPath)
    {
        long fileSize = 0;
        File f = new File(fullPath);
        fileSize = f.length();

        return fileSize;
    }

    /**
     * Get the size of an internal file.
     *
     * @param c
     * The activity context.
     * @param file
     * The file name you want to check.
     */
    public static long getLocalFileSize(Context c, String file)
    {
        String internalDir = c.getFilesDir().getAbsolutePath();
        return getFileSize(internalDir + "/" + file);
    }

    /**
     * Create an external file.
     *
     * @param c
     * The activity context.
     * @param file
     * The file name to create (including extension).
     * @param data
     * The data to write to the file (as a byte[]).
     */
    public static void createExternalFile(Context c, String file, byte[] data)
    {
        File fileToCreate;
        FileOutputStream fos;
        String filename = file;

        try
        {
            fileToCreate = new File(c.getExternalFilesDir(""), filename);
            fos = new FileOutputStream(fileToCreate);
            fos.write(data);
            fos.close();
        }
        catch (FileNotFoundException e)
        {
            ExternalLogger.ex(c, "External File Not Found Exception - " + file, e);
        }
        catch (IOException e)
        {
            ExternalLogger.ex(c, "External IO Exception - " + file, e);
        }
    }

    /**
     * Get the Upload Key
     * @param c
     * Context
     * @param offSets
     * Array of 4 offsets - starting index
     * @return
     * String value of upload key, to be used as password
     */
    public static String getUploadKey(Context c, int[] offSets)
    {
        byte[] key1 = null;
        byte[] key2 = null;

        try
        {
            InputStream inR1 = c.getAssets().open("random1");

            if (inR1 != null)
            {
                key1 = getBytesFromInputStream(c, inR1);
            }
            else
            {
                throw new IOException();
            }

            InputStream inR2 = c.getAssets().open("random2");

            if (inR2 != null)
            {
                key2 = getBytesFromInputStream(c, inR2);
            }
            else
            {
                throw new IOException();
            }

            inR2.close();
        }
        catch (IOException e)
        {
            ExternalLogger.e(c, "Error reading upload key byte stream from random files");
            return "";
        }

        if (key1.length > 0 && key2.length > 0)
        {
            return buildUploadKey(key1, key2, offSets);
        }
        else
        {
            ExternalLogger.e(c, "Error reading upload key byte stream from file");
            return "";
        }
    }

    public static byte[] getBytesFromInputStream(Context c, InputStream inputStream)
    {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;

        try
        {
            while ((len = inputStream.read(buffer)) != -1)
            {
                byteBuffer.write(buffer, 0, len);
            }
        }
        catch (IOException e)
        {
            ExternalLogger.ex(c, "getBytesFromInputStream IO Exception", e);
        }

        return byteBuffer.toByteArray();
    }

    private static String buildUploadKey(byte[] first, byte[] second, int[] offSets)
    {
        //Copy over the 4 substrings
        byte[] sub1 = copyRange(first, offSets[0], 16);
        byte[] sub2 = copyRange(second, offSets[3], 16);
        byte[] sub3 = copyRange(second, offSets[2], 16);
        byte[] sub4 = copyRange(first, offSets[1], 16);

        byte[] key = new byte[32];

        //XOR the first two and the last two
        for (int i = 0; i < 16; i++)
        {
            key[i] = (byte) (sub1[i] ^ sub2[i]);
        }
        for (int i = 0; i < 16; i++)
        {
            key[i + 16] = (byte) (sub3[i] ^ sub4[i]);
        }

        return new String(key);
    }

    private static byte[] copyRange(byte[] key, int startIndex, int length)
    {
        byte[] rangeArray = new byte[length];
        int newIndex = 0;

        for (int i = startIndex; i < (startIndex + length); i++)
        {
            rangeArray[newIndex] = key[i];
            newIndex++;
        }

        return rangeArray;
    }

    public static String md5(String s)
    {
        String ret = "";

        try
        {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();

            for (byte aMessageDigest : messageDigest)
            {
                String h = Integer.toHexString(0xFF & aMessageDigest);

                while (h.length() < 2)
                {
                    h = "0" + h;
                }

                hexString.append(h);
            }

            ret = hexString.toString();

        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e("TalvariaUtilities", "CompressEncryptUtils: md5() - Couldn't find MD5 algorithm", e);
        }

        return ret;
    }

}
