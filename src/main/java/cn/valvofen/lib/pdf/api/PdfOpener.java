/*
 * Contract for showing a PDF, given its title, location, size text and download address.
 */
package cn.valvofen.lib.pdf.api;

public interface PdfOpener {

    void openPdf(String title, String url, String size,String downUrl);

}
