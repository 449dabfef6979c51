/*
 * Supplies a PdfOpener; the module keeps one provider in the holder.
 */
package cn.valvofen.lib.pdf.api;

public interface PdfOpenerProvider {

    PdfOpener getOpener();

}
