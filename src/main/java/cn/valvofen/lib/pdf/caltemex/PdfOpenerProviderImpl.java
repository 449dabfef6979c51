/*
 * Returns a new ReaderLauncher on every call; the launcher keeps no state of its own.
 */
package cn.valvofen.lib.pdf.caltemex;

import cn.valvofen.lib.pdf.api.PdfOpener;
import cn.valvofen.lib.pdf.api.PdfOpenerProvider;

public class PdfOpenerProviderImpl implements PdfOpenerProvider {
    @Override
    public PdfOpener getOpener() {
        return new ReaderLauncher();
    }
}
