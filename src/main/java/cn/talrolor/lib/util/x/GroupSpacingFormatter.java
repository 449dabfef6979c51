/*
 * Reformats digits in an EditText into groups of three, four and four separated by spaces, such as
 * 13812345678 into 138 1234 5678, and moves the cursor to match the edit.
 */
package cn.talrolor.lib.util.x;

import android.widget.EditText;

public class GroupSpacingFormatter {

    /**
     * 分组空格显示
     * @param phoneEt   输入框
     * @param s         实际输入的字符
     * @param start     输入字符起始位置
     * @param before    替换了多少个字符
     * @param count     总共输入了多少个字符
     */
    public static void formatWithSpaces(EditText phoneEt, CharSequence s,
                                       int start, int before, int count) {
        try {
            if (s==null||s.length()==0) return;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                // Non-space characters are kept, and anything at index 3 or 8 is kept even if it
                // is a space. When the result reaches length 4 or 9, a space goes in before the
                // newest character, so typing 1381 gives 138 1.
                if((i==3||i==8)||(s.charAt(i)!=' ')){
                    builder.append(s.charAt(i));
                    if((builder.length()==4||builder.length()==9)&&(builder.charAt(builder.length()-1)!=' ')){
                        builder.insert(builder.length()-1, ' ');
                    }
                }
            }
            // Equal text means nothing changes; if a text watcher calls this, the setText below
            // re-enters it and this check stops the loop.
            if(!builder.toString().equals(s.toString())){
                int index = start+1;
                // Typing the fourth digit (start 3, before 0) gives index 5, after 138 1; deleting
                // the space from 138 1 (start 3, before 1) restores it and gives index 3, before
                // the space.
                if(builder.charAt(start)==' '){    //如果增加一个空格
                    if(before==0){          //如果当前start没有被选中的字符
                        index++;
                    }else{                  //如果当前start下一个字符是空格, 并删除了空格
                        index--;
                    }
                }else{                      //如果移动了空格
                    if(before==1){          //如果当前start下一个字符没有被选中的字符
                        index--;
                    }
                }

                phoneEt.setText(builder.toString());
                phoneEt.setSelection(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
