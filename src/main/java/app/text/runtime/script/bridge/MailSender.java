/*
 * Builds and sends SMTP mail. buildMessage makes a MimeMessage whose session signs in with the
 * sender address and password and whose content is a multipart holding one text part; attachFile
 * and attachFiles add parts to that same multipart, so they run after buildMessage and before
 * sending. Each send method chains these steps and gives the message to SendTask, an AsyncTask
 * that calls Transport.send on a background thread and reports to IOnMailResult. Errors while
 * building or attaching are printed, not thrown, and sending goes ahead with what the message then
 * holds.
 */
package app.text.runtime.script.bridge;

import android.os.AsyncTask;

import app.text.StringDecoder;

import com.nx.assist.lua.IOnMailResult;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender {

    /**
     * Session property names, decoded when the class loads; buildMessage stores the host and the
     * SSL flag under them.
     */
    public static final String HOST_KEY = StringDecoder.decode(new byte[]{},
            StringDecoder.decode(new byte[]{},
            StringDecoder.decode(new byte[]{}, "")));
    public static final String SSL_KEY = StringDecoder.decode(new byte[]{},
            StringDecoder.decode(new byte[]{},
            StringDecoder.decode(new byte[]{}, "")));

    public static class MailSenderHolder {
        /**
         * Created once, when getInstance first initializes MailSenderHolder.
         */
        public static MailSender instance = new MailSender();

        public static MailSender getInstance() {
            return instance;
        }
    }

    public static MailSender getInstance() {
        return MailSenderHolder.getInstance();
    }

    // 初始化邮件消息参数
    public final MimeMessage buildMessage(final String from/*发件人*/,
                               final String password/*密码,或者授权码*/,
                               String to/*收件人*/,
                               String smtpHost/*邮件服务器*/,
                               boolean ssl,
                               String subject/*主题*/,
                               String body/*内容*/) {
        Properties props = new Properties(System.getProperties()); //系统属性之上, 每封邮件各自一份
        props.put(HOST_KEY, smtpHost); // SMTP服务器
        // Stored as the text "true" or "false", since Session reads its properties as strings.
        props.put(SSL_KEY,String.valueOf(ssl));

        // 获取session对象
        Session session = Session.getInstance(props,new Authenticator() {
            @Override
            public PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(from,password); //登陆邮箱(发件人)及授权码
            }
        });

        // 创建默认的MimeMessage对象
        MimeMessage message = new MimeMessage(session);

        try{
            // Set From: 头部头字段
            message.setFrom(new InternetAddress(from));

            // Set To: 头部头字段
            InternetAddress[] address = new InternetAddress[1];
            // Exactly one recipient; an address that fails to parse throws AddressException, a
            // MessagingException caught below.
            address[0] = new InternetAddress(to);
            message.setRecipients(Message.RecipientType.TO, address);

            // Set Subject: 主题文字
            message.setSubject(subject);

            // 创建消息部分
            MimeBodyPart messageBodyPart = new MimeBodyPart();

            // 消息
            messageBodyPart.setContent(body, StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));

            // 创建多重消息
            Multipart multipart = new MimeMultipart();

            // 设置文本消息部分
            multipart.addBodyPart(messageBodyPart);

            // 设置完整消息
            message.setContent(multipart);

            // The sent date is fixed at build time, not when the background task runs.
            message.setSentDate(new Date());
        }catch (MessagingException mex) {
            // The message is returned even after a failure, with whatever had been set so far.
            mex.printStackTrace();
        }
        return message;
    }

    // 添加一个附件
    public final void attachFile(MimeMessage message,String filePath) {
        try {
            // Relies on buildMessage having set a Multipart as content; other content makes this
            // cast throw ClassCastException, which isn't caught here.
            Multipart multipart = (Multipart) message.getContent();
            MimeBodyPart attachment = new MimeBodyPart();
            attachment.attachFile(filePath);
            multipart.addBodyPart(attachment);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    // 添加多个附件
    public final void attachFiles(MimeMessage message,List<String> filePaths){
        try {
            Multipart multipart = (Multipart) message.getContent();
            // The first failing path ends the loop: earlier files stay attached, later ones are
            // skipped.
            for (String filepath:filePaths) {
                MimeBodyPart attachment = new MimeBodyPart();
                attachment.attachFile(filepath);
                multipart.addBodyPart(attachment);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        }

    }

    public void send(final String from/*发件人*/, final String password/*密码,或者授权码*/, String to/*收件人*/, String smtpHost/*邮件服务器*/, boolean ssl, String subject/*主题*/, String body/*内容*/, IOnMailResult onMailResult){
        MimeMessage message = buildMessage(from,password,to,smtpHost,ssl,subject,body);
        // execute() on AsyncTask's default executor runs tasks one after another, so queued mails
        // are sent in order.
        new SendTask(message,onMailResult).execute();
    }

    public void sendWithAttachments(final String from/*发件人*/, final String password/*密码,或者授权码*/, String to/*收件人*/, String smtpHost/*邮件服务器*/, boolean ssl, String subject/*主题*/, String body/*内容*/,List<String> filePaths, IOnMailResult onMailResult){
        MimeMessage message = buildMessage(from,password,to,smtpHost,ssl,subject,body);
        // Attachments are added before the task starts, so the background thread only sees a
        // finished message.
        attachFiles(message,filePaths);
        new SendTask(message,onMailResult).execute();
    }

    public void sendWithAttachment(final String from/*发件人*/, final String password/*密码,或者授权码*/, String to/*收件人*/, String smtpHost/*邮件服务器*/, boolean ssl, String subject/*主题*/, String body/*内容*/,String filePath, IOnMailResult onMailResult){
        MimeMessage message = buildMessage(from,password,to,smtpHost,ssl,subject,body);
        attachFile(message,filePath);
        new SendTask(message,onMailResult).execute();
    }

    public class SendTask extends AsyncTask<Void,Void,Boolean>{
        public MimeMessage message;
        public IOnMailResult onMailResult = null;

        public SendTask(MimeMessage message,IOnMailResult onMailResult){
            super();
            this.message = message;
            this.onMailResult = onMailResult;
        }

        @Override
        public Boolean doInBackground(Void... voids) {

            // The callbacks are called from doInBackground, so they run on the background thread,
            // not the main thread.
            try{
                // 发送消息
                Transport.send(message);
                // onSuccess is reported only after Transport.send returned; a null listener is
                // allowed.
                if (onMailResult != null)
                    onMailResult.onSuccess();
                return true;
            }catch (MessagingException mex) {
                // Failed sign-in, unreachable hosts and rejected addresses arrive as
                // MessagingException; onFailed gets its toString, the class name plus message.
                mex.printStackTrace();
                if (onMailResult != null)
                    onMailResult.onFailed(mex.toString());
                return false;
            }
        }

    }

}
